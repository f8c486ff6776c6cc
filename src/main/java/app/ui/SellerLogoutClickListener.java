/*
 * Confirms a seller logout. It removes the stored seller id and API key from default preferences,
 * hides the seller button in the account popup, and closes the start screen's popup window if one
 * exists.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.PopupWindow;

import de.lordenor.buchfreund.StartLayoutFragment;
import databinding.PopupAccountBinding;

public final class SellerLogoutClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences preferences;
    public final PopupAccountBinding popupAccountBinding;
    public final StartLayoutFragment startFragment;

    public SellerLogoutClickListener(SharedPreferences sharedPreferences, PopupAccountBinding popupAccountBinding, StartLayoutFragment startLayoutFragment) {
        this.preferences = sharedPreferences;
        this.popupAccountBinding = popupAccountBinding;
        this.startFragment = startLayoutFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Both keys are removed in one edit so they disappear together; apply() saves in the
        // background.
        this.preferences.edit().remove("sellerId").remove("sellerAPIKey").apply();
        this.popupAccountBinding.sellerButton.setVisibility(View.GONE);
        PopupWindow popupWindow = this.startFragment.popupWindow;
        // The popup field may be null when no popup was created, and then dismissing is skipped.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
