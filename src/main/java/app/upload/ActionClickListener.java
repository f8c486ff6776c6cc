/*
 * Handles clicks for the answer form of DirectContactDetailsFragment, choosing its behaviour by
 * the action code fixed at construction. Action 0 checks that the answer text is not empty. It
 * then either sends the answer at once or, when the request asks for an image and no media file is
 * attached, asks the seller to confirm first, with ReloadClickListener sending the answer on
 * confirmation. Every other action code asks for the camera permission through the fragment's
 * photo permission launcher.
 */
package app.upload;

import android.app.AlertDialog;
import android.view.View;

import app.databinding.AnswerFormBinding;

import de.lordenor.buchfreund.R;
import de.lordenor.buchfreund.model.seller.UserRequest;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    public final DirectContactDetailsFragment fragment;
    public final int action;

    public ActionClickListener(DirectContactDetailsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        // Action 0 is the send button; every other value falls to the default branch, so the code
        // 1 passed by MediaChooserClickListener ends up requesting the camera permission.
        switch (action) {
            case 0: {
                DirectContactDetailsFragment fragment = this.fragment;
                DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                AnswerFormBinding binding = fragment.getBinding();
                Intrinsics.checkNotNull(binding);
                CharSequence text = binding.editTextAnswer.getText();
                Intrinsics.checkNotNullExpressionValue(text, "binding.editTextAnswer.text");
                int length = text.length();
                boolean isEmpty = false;
                // Only length 0 counts as empty, so whitespace-only text passes and is sent; empty
                // text gets an inline error and nothing else happens.
                if (length == 0) {
                    isEmpty = true;
                }
                if (isEmpty) {
                    AnswerFormBinding currentBinding = fragment.getBinding();
                    Intrinsics.checkNotNull(currentBinding);
                    currentBinding.editTextAnswer.setError(fragment.getString(R.string.required));
                } else {
                    AnswerFormBinding currentBinding = fragment.getBinding();
                    Intrinsics.checkNotNull(currentBinding);
                    // Clearing the error removes a message left over from an earlier empty
                    // attempt.
                    currentBinding.editTextAnswer.setError((CharSequence) null);
                    UserRequest userRequest = fragment.userRequest;
                    // userRequest is a late-initialised property; reaching here before it is set
                    // throws instead of going on with null.
                    if (userRequest == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("userRequest");
                        throw null;
                    }
                    // Only an explicit TRUE image flag counts, so null or FALSE goes straight to
                    // sending; with TRUE and zero media files the seller must confirm, and cancel
                    // leaves the form as it is.
                    if (Intrinsics.areEqual(userRequest.getUserRequestImage(), Boolean.TRUE) && (fragment.mediaFiles.length == 0)) {
                        new AlertDialog.Builder(fragment.getContext()).setTitle(R.string.attention).setMessage(R.string.user_request_media_no_files).setPositiveButton(R.string.send_anyway, new ReloadClickListener(fragment)).setNegativeButton(android.R.string.cancel, null).show();
                    } else {
                        fragment.sendAnswer();
                    }
                }

                break;
            }

            default: {
                DirectContactDetailsFragment fragment = this.fragment;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                fragment.photoPermissionLauncher.launch("android.permission.CAMERA");
            }
        }
    }
}
