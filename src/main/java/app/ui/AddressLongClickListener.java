/*
 * Long-pressing an address list entry opens a confirmation dialog for deleting it. Only the OK
 * button acts: it gets an AddressDeleteClickListener carrying the fragment, the pressed position
 * and the already open address dialog. Cancel has no listener and simply closes the confirmation.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

import de.lordenor.buchfreund.R;

public final class AddressLongClickListener implements AdapterView.OnItemLongClickListener {

    public final OrderAddressFragment fragment;

    public final AlertDialog dialog;

    public AddressLongClickListener(OrderAddressFragment fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        OrderAddressFragment orderAddressFragment = this.fragment;
        AlertDialog addressDialog = this.dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(orderAddressFragment.requireContext());
        builder.setTitle(R.string.delete_address);
        builder.setMessage(R.string.are_you_sure);
        builder.setPositiveButton(android.R.string.ok, new AddressDeleteClickListener(orderAddressFragment, position, addressDialog));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
        // Returning true reports the long press as consumed, so the list does not handle it any
        // further.
        return true;
    }
}
