/*
 * Handles three buttons of the start screen by type. Type 0 opens the seller login or, when a
 * seller API key is stored, the seller menu through a result launcher. Type 1 launches barcode
 * capture through scanLauncher. Any other type pushes a price suggestions fragment and closes the
 * popup window if there is one.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import de.lordenor.buchfreund.BarcodeCaptureActivity;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.StartLayoutFragment;
import de.lordenor.buchfreund.sellermenu.SellerLoginActivity;
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity;

public final class StartLayoutButtonListener implements View.OnClickListener {
    // Selects which of the click handlers below this instance runs.
    public final int type;
    public final StartLayoutFragment fragment;

    public StartLayoutButtonListener(StartLayoutFragment startLayoutFragment, int i) {
        this.type = i;
        this.fragment = startLayoutFragment;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;
        StartLayoutFragment startLayoutFragment = this.fragment;
        switch (this.type) {
            case 0:
                // This is the same key check as in MultiClickListener type 2, but it reads the
                // default shared preferences directly and leaves the popup alone.
                if (PreferenceManager.getDefaultSharedPreferences(startLayoutFragment.requireContext()).getString("sellerAPIKey", null) == null) {
                    intent = new Intent(startLayoutFragment.requireContext(), SellerLoginActivity.class);
                    startLayoutFragment.startActivity(intent);
                    return;
                }
                intent = new Intent(startLayoutFragment.requireContext(), SellerMenuActivity.class);
                startLayoutFragment.sellerMenuLauncher.launch(intent);
                return;
            case 1:
                Intent intent2 = new Intent(startLayoutFragment.getActivity(), BarcodeCaptureActivity.class);
                // These extras ask the capture screen for autofocus on and flash off. The scan
                // result arrives through scanLauncher.
                intent2.putExtra("AutoFocus", true);
                intent2.putExtra("UseFlash", false);
                startLayoutFragment.scanLauncher.launch(intent2);
                return;
            default:
                UserPriceSuggestionsFragment userPriceSuggestionsFragment = new UserPriceSuggestionsFragment();
                FragmentManager parentFragmentManager = startLayoutFragment.getParentFragmentManager();
                FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                // The fragment is added over frame_start and put on the back stack, so Back
                // returns to the start layout.
                transaction.add(R.id.frame_start, userPriceSuggestionsFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                // popupWindow may be null, so it is dismissed only when present.
                PopupWindow popupWindow = startLayoutFragment.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    return;
                }
                return;
        }
    }
}
