/*
 * Handles the confirm button of a delete-address dialog. It removes one saved address from the
 * fragment's list, writes the whole remaining list back to default preferences as JSON, closes the
 * address dialog and then asks the fragment to show its address dialog again.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

public final class AddressDeleteClickListener implements DialogInterface.OnClickListener {
    public final OrderAddressFragment fragment;
    public final int position;
    public final AlertDialog dialog;

    public AddressDeleteClickListener(OrderAddressFragment orderAddressFragment, int position, AlertDialog dialog) {
        this.fragment = orderAddressFragment;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        OrderAddressFragment fragment = this.fragment;
        int position = this.position;
        AlertDialog addressDialog = this.dialog;
        // The index is fixed when the listener is built, so it must still point at the intended
        // entry; later entries shift down by one after the removal.
        fragment.addresses.remove(position);
        String json = fragment.gson.toJson(fragment.addresses);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext());
        // The entire remaining list overwrites the value under "addressesJSON"; apply() saves in
        // the background without blocking the click.
        preferences.edit().putString("addressesJSON", json).apply();
        addressDialog.dismiss();
        fragment.showAddressDialog(false);
    }
}
