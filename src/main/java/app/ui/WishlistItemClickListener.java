/*
 * Opens book details from a wishlist entry. Entries with data source 1 that are marked deleted
 * only get an informational dialog. For all others a progress indicator is shown and the book is
 * requested asynchronously from the API service, with a BooksFragmentCallback built on the
 * fragment receiving the response.
 */
package app.ui;

import android.view.View;

import databinding.FragmentBooksBinding;

import de.lordenor.buchfreund.BooksFragment;
import de.lordenor.buchfreund.BooksFragmentCallback;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Book;
import de.lordenor.buchfreund.model.WishlistItem;

import kotlin.jvm.internal.Intrinsics;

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
        // Both conditions are needed: a deleted flag on an entry from any other data source does
        // not block the request.
        if (wishlistItem.getDataSource() == 1 && wishlistItem.getDeleted()) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(booksFragment.requireContext());
            builder.setTitle(R.string.wishlist_item_deleted_title);
            builder.setMessage(R.string.wishlist_item_deleted_message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            return;
        }
        // Falls back to country id 1 when no lastCountryId has been stored yet.
        int countryId = androidx.preference.PreferenceManager.getDefaultSharedPreferences(booksFragment.requireContext()).getInt("lastCountryId", 1);
        FragmentBooksBinding fragmentBooksBinding = booksFragment.getBinding();
        Intrinsics.checkNotNull(fragmentBooksBinding);
        fragmentBooksBinding.detailProgress.setVisibility(View.VISIBLE);
        int dataSource = book.getDataSource();
        // The identifier sent depends on the book's data source: source 2 sends the order number,
        // while source 1 and every other value send the numeric id as text, so id 42 with source 1
        // sends "42".
        String orderNumber = dataSource != 1 ? dataSource != 2 ? String.valueOf(book.getId()) : book.getOrderNumber() : String.valueOf(book.getId());
        ApiClient apiClient = ApiClient.INSTANCE;
        apiClient.getService().getBook(orderNumber, countryId, book.getDataSource()).enqueue(new BooksFragmentCallback(booksFragment));
    }
}
