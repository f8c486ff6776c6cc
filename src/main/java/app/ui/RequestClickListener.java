/*
 * Handles clicks on rows in two request lists. Type 0 serves UserRequestsFragment and any other
 * value serves DirectContactsFragment. In both cases the row's current adapter position selects an
 * entry in the fragment's userRequests list. If that entry has no book yet, fetchBook is called
 * with the position and true; otherwise the entry is opened directly. The holder and fragment must
 * match the type, or the casts fail.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.lordenor.buchfreund.sellermenu.DirectContactsFragment;

public final /* synthetic */ class RequestClickListener implements View.OnClickListener {
    /**
     * 0 selects the user-requests branch, and every other value selects the direct-contacts
     * branch.
     */
    public final /* synthetic */ int type;
    public final /* synthetic */ RecyclerView.ViewHolder holder;
    public final /* synthetic */ Fragment fragment;

    public /* synthetic */ RequestClickListener(RecyclerView.ViewHolder viewHolder, Fragment fragment, int type) {
        this.type = type;
        this.holder = viewHolder;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                UserRequestsFragment.MessagesAdapter.MessageViewHolder messageViewHolder = (UserRequestsFragment.MessagesAdapter.MessageViewHolder) this.holder;
                UserRequestsFragment userRequestsFragment = (UserRequestsFragment) this.fragment;
                // A holder whose position is -1 is ignored.
                if (messageViewHolder.getBindingAdapterPosition() != -1) {
                    // The position is taken at click time rather than at bind time, so the lookup
                    // follows the row's current place in userRequests.
                    Object obj = userRequestsFragment.userRequests.get(messageViewHolder.getBindingAdapterPosition());
                    UserRequestsFragment.UserRequestItem userRequestItem = (UserRequestsFragment.UserRequestItem) obj;
                    if (userRequestItem.book == null) {
                        // When no book is loaded, the click starts a fetch for this row instead of
                        // opening it.
                        userRequestsFragment.fetchBook(messageViewHolder.getBindingAdapterPosition(), true);
                    } else {
                        // The details open directly only once the entry already has its book.
                        userRequestsFragment.openBookDetails(userRequestItem);
                        break;
                    }
                }
                break;
            default:
                // The holder and fragment passed in must be the direct-contacts types, or these
                // casts throw.
                DirectContactsFragment.RequestAdapter.RequestViewHolder requestViewHolder = (DirectContactsFragment.RequestAdapter.RequestViewHolder) this.holder;
                DirectContactsFragment directContactsFragment = (DirectContactsFragment) this.fragment;
                // Same rule as type 0: rows whose position is -1 are skipped, and books that are not
                // loaded are fetched first.
                if (requestViewHolder.getBindingAdapterPosition() != -1) {
                    Object obj2 = directContactsFragment.userRequests.get(requestViewHolder.getBindingAdapterPosition());
                    DirectContactsFragment.UserRequestBook userRequestBook = (DirectContactsFragment.UserRequestBook) obj2;
                    if (userRequestBook.book == null) {
                        // The row position is passed to fetchBook, just as in the type 0 branch.
                        directContactsFragment.fetchBook(requestViewHolder.getBindingAdapterPosition(), true);
                    } else {
                        directContactsFragment.openContactDetail(userRequestBook);
                        break;
                    }
                }
                break;
        }
    }
}
