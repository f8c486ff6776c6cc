/*
 * Handles two clicks on the book details screen. Type 0 serializes the fragment's book and user
 * request to JSON and opens a DirectContactFragment with those strings as arguments. Any other
 * type launches the camera permission request through the fragment's launcher.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import de.lordenor.buchfreund.BookDetailsFragment;
import de.lordenor.buchfreund.R;

public final class BookDetailsClickListener implements View.OnClickListener {
    // Selects which of the click handlers below this instance runs.
    public final int type;
    public final BookDetailsFragment fragment;

    public BookDetailsClickListener(BookDetailsFragment bookDetailsFragment, int i) {
        this.type = i;
        this.fragment = bookDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        BookDetailsFragment bookDetailsFragment = this.fragment;
        switch (this.type) {
            case 0:
                // Sending the objects as JSON strings keeps the Bundle to plain strings. The
                // receiving fragment has to parse them back from the keys bookJson and
                // userRequestJson.
                Gson gson = new Gson();
                String bookJson = gson.toJson(bookDetailsFragment.book);
                String userRequestJson = gson.toJson(bookDetailsFragment.userRequest);
                Fragment directContactFragment = new DirectContactFragment();
                Bundle bundle = new Bundle();
                bundle.putString("bookJson", bookJson);
                bundle.putString("userRequestJson", userRequestJson);
                directContactFragment.setArguments(bundle);
                FragmentManager parentFragmentManager = bookDetailsFragment.getParentFragmentManager();
                FragmentTransaction transaction = parentFragmentManager.beginTransaction();
                int i = R.id.fragment_container;
                // add, rather than replace, keeps the details fragment underneath. The back stack
                // entry lets Back pop the contact fragment off again.
                transaction.add(i, directContactFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                return;
            default:
                bookDetailsFragment.requestCameraPermissionLauncher.launch("android.permission.CAMERA");
                return;
        }
    }
}
