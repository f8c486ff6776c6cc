/*
 * Handles three clicks on the start screen by type. Type 0 opens the about screen if the fragment
 * still has a context. Type 1 empties the full-text search field. Any other type pushes the user
 * requests fragment over the start frame and dismisses the popup when one exists.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import databinding.StartLayoutBinding;

import de.lordenor.buchfreund.AboutActivity;
import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.StartLayoutFragment;

public final class StartLayoutClickListener2 implements View.OnClickListener {
    // Selects which of the click handlers below this instance runs.
    public final int type;
    public final StartLayoutFragment fragment;

    public StartLayoutClickListener2(StartLayoutFragment startLayoutFragment, int i) {
        this.type = i;
        this.fragment = startLayoutFragment;
    }

    @Override
    public final void onClick(View view) {
        StartLayoutFragment startLayoutFragment = this.fragment;
        switch (this.type) {
            case 0:
                Context context = startLayoutFragment.getContext();
                // When the fragment has no context the click is ignored, because starting an
                // activity needs one.
                if (context != null) {
                    context.startActivity(new Intent(startLayoutFragment.getContext(), AboutActivity.class));
                    return;
                }
                return;
            case 1:
                StartLayoutBinding startLayoutBinding = startLayoutFragment.binding;
                // clear() empties the existing Editable in place rather than setting a new text on
                // the view.
                startLayoutBinding.textViewFulltext.getText().clear();
                return;
            default:
                UserRequestsFragment userRequestsFragment = new UserRequestsFragment();
                FragmentManager parentFragmentManager = startLayoutFragment.getParentFragmentManager();
                FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                transaction.setReorderingAllowed(true);
                // add keeps the start layout underneath, and with the back stack entry, Back
                // removes the requests fragment again.
                transaction.add(R.id.frame_start, userRequestsFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                PopupWindow popupWindow = startLayoutFragment.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    return;
                }
                return;
        }
    }
}
