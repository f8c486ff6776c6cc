package q6;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stands in for Crashlytics' ImmutableList (R8 name q6.b0_2): a read-only copy of a list. */
public final class b0_2<E> extends AbstractList<E> {
    private final List<E> elements;

    public b0_2(List<E> elements) {
        this.elements = new ArrayList<>(elements);
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public int size() {
        return elements.size();
    }
}
