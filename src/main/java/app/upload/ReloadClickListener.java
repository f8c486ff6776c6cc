/*
 * Dialog button handler that sends the fragment's answer; ActionClickListener uses it as the
 * send-anyway choice when an image was requested but no media is attached.
 */
package app.upload;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class ReloadClickListener implements android.content.DialogInterface.OnClickListener {
    public final DirectContactDetailsFragment fragment;

    public ReloadClickListener(DirectContactDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        DirectContactDetailsFragment fragment = this.fragment;
        DirectContactDetailsFragment.Factory factory = DirectContactDetailsFragment.factory;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // The text is not checked again here; ActionClickListener validated it before opening the
        // dialog.
        fragment.sendAnswer();
    }
}
