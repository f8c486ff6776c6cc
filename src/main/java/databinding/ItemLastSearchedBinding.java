/*
 * Stores whatever the caller passes to the public constructor without lookup or check. getRoot
 * returns the first argument, while textView holds the second, so both stay usable independently
 * if different views are ever given.
 */
package databinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of a saved search on the start page (layout item_last_searched): the
 * row is a single TextView, handed over both as the root and as the text.
 */
public final class ItemLastSearchedBinding implements ViewBinding {
    @NonNull
    public final TextView root;

    @NonNull
    public final TextView textView;

    public ItemLastSearchedBinding(@NonNull TextView root, @NonNull TextView textView) {
        this.root = root;
        this.textView = textView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return root;
    }
}
