/*
 * Holds typed references to the views of an inflated book list so callers need not find them by
 * id. inflate creates the view tree and attaches it when asked. It then passes the tree to the
 * private bind, which resolves every child through require and hands them to the private
 * constructor. So inflate is the only way to get an instance, and all references stay fixed for
 * the binding's lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.lordenor.buchfreund.R;

/**
 * View binding of the book list of search results and wishlists (layout fragment_books).
 */
public final class FragmentBooksBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;

    @NonNull
    public final RecyclerView booksRecycler;

    /** Shown while the first page of results loads. */
    @NonNull
    public final ProgressBar progress;

    /** Shown while a chosen book's details load. */
    @NonNull
    public final ProgressBar detailProgress;

    /** Shown when the wishlist is empty. */
    @NonNull
    public final TextView emptyText;

    private FragmentBooksBinding(@NonNull FrameLayout root, @NonNull RecyclerView booksRecycler,
            @NonNull ProgressBar progress, @NonNull ProgressBar detailProgress, @NonNull TextView emptyText) {
        this.root = root;
        this.booksRecycler = booksRecycler;
        this.progress = progress;
        this.detailProgress = detailProgress;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentBooksBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false still lets a non-null parent supply matching layout
        // params, and attaching is left to the addView below. When attachToParent is true, parent
        // must not be null, because addView is called on it.
        View view = inflater.inflate(R.layout.fragment_books, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /** Looks up the views of layout fragment_books; a missing one is reported by its id name. */
    @NonNull
    private static FragmentBooksBinding bind(@NonNull View view) {
        // The root must itself be a FrameLayout, or the cast throws ClassCastException. Arguments
        // are evaluated left to right, so when several ids are absent, the first absent one in
        // this order is the one reported.
        return new FragmentBooksBinding((FrameLayout) view, require(view, R.id.books_recycler),
                require(view, R.id.progress), require(view, R.id.detail_progress), require(view, R.id.empty_text));
    }

    @NonNull
    private static <T extends View> T require(@NonNull View view, int id) {
        T child = ViewBindings.findChildViewById(view, id);
        if (child == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + view.getResources().getResourceName(id));
        }
        return child;
    }
}
