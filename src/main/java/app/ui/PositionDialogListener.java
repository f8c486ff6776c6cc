/*
 * Removes a wishlist entry when a dialog button is pressed, by calling removeWishlistItem on the
 * results fragment with the position captured at construction.
 */
package app.ui;

import android.content.DialogInterface;

public final /* synthetic */ class PositionDialogListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ BookResultsFragment owner;
    public final /* synthetic */ int position;

    public /* synthetic */ PositionDialogListener(BookResultsFragment bookResultsFragment, int position) {
        this.owner = bookResultsFragment;
        this.position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        BookResultsFragment bookResultsFragment = this.owner;
        int position = this.position;
        // The button that was pressed is not checked. The position was fixed when the dialog was
        // built, so it points into the list as it was at that moment.
        bookResultsFragment.removeWishlistItem(position);
    }
}
