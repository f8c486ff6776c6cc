/*
 * Removes one saved address when a dialog button is pressed. It first shows a blocking progress
 * dialog, then looks up the address at the index captured at construction. It then enqueues a
 * removeAddress request whose AddressCallback receives both the fragment and that progress dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.Address;

public final /* synthetic */ class AddressSelectListener implements DialogInterface.OnClickListener {
    public final /* synthetic */ AddressBookFragment fragment;
    public final /* synthetic */ int index;

    public /* synthetic */ AddressSelectListener(AddressBookFragment addressBookFragment, int index) {
        this.fragment = addressBookFragment;
        this.index = index;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        AddressBookFragment addressBookFragment = this.fragment;
        int index = this.index;
        // The user cannot cancel this dialog, so closing it is left to the code that holds it,
        // here the AddressCallback it is passed to.
        AlertDialog progressDialog = new AlertDialog.Builder(addressBookFragment.getContext()).setView(R.layout.dialog_progress).setCancelable(false).show();
        // The index is applied to the fragment's list as it stands at click time, so that list
        // must still have an entry at this position when the button is pressed.
        Object obj = addressBookFragment.getAddresses().get(index);
        Address address = (Address) obj;
        ApiClient.INSTANCE.getService().removeAddress(address).enqueue(new AddressCallback(addressBookFragment, progressDialog));
    }
}
