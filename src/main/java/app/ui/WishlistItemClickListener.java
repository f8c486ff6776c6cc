package app.ui;

import android.view.View;
import android.widget.ProgressBar;

import app.databinding.FragmentBooksBinding;

import de.lordenor.buchfreund.BooksFragment;
import de.lordenor.buchfreund.BooksFragmentCallback;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Book;
import de.lordenor.buchfreund.model.WishlistItem;

import kotlin.jvm.internal.Intrinsics;

/**
 * Opens a book from the wishlist, unless the item is from data source 1 and marked deleted.
 */
public final class WishlistItemClickListener implements View.OnClickListener {

    public final Book book;

    public final BooksFragment fragment;

    public final WishlistItem wishlistItem;

    public WishlistItemClickListener(WishlistItem wishlistItem, BooksFragment booksFragment, Book book) {
        this.wishlistItem = wishlistItem;
        this.fragment = booksFragment;
        this.book = book;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WishlistItem wishlistItem = this.wishlistItem;
        BooksFragment booksFragment = this.fragment;
        Book book = this.book;
        Intrinsics.checkNotNullParameter(wishlistItem, "$wishlistItem");
        Intrinsics.checkNotNullParameter(booksFragment, "this$0");
        Intrinsics.checkNotNullParameter(book, "$book");
        // Deleted items from data source 1 only get an info dialog, with no progress bar and no
        // lookup.
        if (wishlistItem.getDataSource() == 1 && wishlistItem.getDeleted()) {
            androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(booksFragment.requireContext());
            builder.e(R.string.wishlist_item_deleted_title);
            builder.b(R.string.wishlist_item_deleted_message);
            builder.d(android.R.string.ok, null);
            builder.g();
            return;
        }
        // Falls back to country 1 when no "lastCountryId" preference is stored.
        int countryId = androidx.preference.e_2.a(booksFragment.requireContext()).getInt("lastCountryId", 1);
        FragmentBooksBinding fragmentBooksBinding = booksFragment.binding;
        Intrinsics.checkNotNull(fragmentBooksBinding);
        ((ProgressBar) fragmentBooksBinding.progressBar).setVisibility(0);
        int dataSource = book.getDataSource();
        // Data source 2 looks up by order number. Every other source uses the id as text, e.g. id
        // 42 gives "42".
        String orderNumber = dataSource != 1 ? dataSource != 2 ? String.valueOf(book.getId()) : book.getOrderNumber() : String.valueOf(book.getId());
        ApiClient apiClient = ApiClient.INSTANCE;
        ApiClient.service.lookupBook(orderNumber, countryId, book.getDataSource()).r(new BooksFragmentCallback(booksFragment));
    }
}
