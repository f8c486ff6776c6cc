/*
 * Bundles the views of the seller contact form into one object whose getRoot returns the scrolling
 * container. Unlike the inflating bindings, no lookup happens here. The builder passes views it
 * has already found to the public constructor, and the binding only keeps them in final fields.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding of the form to ask a seller about a book (layout fragment_direct_contact): the message, and
 * whether the customer wants more pictures (with a note) or a video. DirectContactFragment looks the views
 * up itself and hands them over in this order.
 */
public final class FragmentDirectContactBinding implements ViewBinding {
    @NonNull
    public final ScrollView root;

    @NonNull
    public final Button closeButton;

    @NonNull
    public final Button sendButton;

    @NonNull
    public final EditText messageEditText;

    @NonNull
    public final EditText picturesMessageEditText;

    @NonNull
    public final ConstraintLayout picturesLayout;

    @NonNull
    public final ConstraintLayout videoLayout;

    @NonNull
    public final SwitchMaterial picturesSwitch;

    @NonNull
    public final SwitchMaterial videoSwitch;

    @NonNull
    public final TextView messageSentTextView;

    public FragmentDirectContactBinding(@NonNull ScrollView root, @NonNull Button closeButton, @NonNull Button sendButton,
            @NonNull EditText messageEditText, @NonNull EditText picturesMessageEditText,
            @NonNull ConstraintLayout picturesLayout, @NonNull ConstraintLayout videoLayout,
            @NonNull SwitchMaterial picturesSwitch, @NonNull SwitchMaterial videoSwitch,
            @NonNull TextView messageSentTextView) {
        this.root = root;
        this.closeButton = closeButton;
        this.sendButton = sendButton;
        this.messageEditText = messageEditText;
        this.picturesMessageEditText = picturesMessageEditText;
        this.picturesLayout = picturesLayout;
        this.videoLayout = videoLayout;
        this.picturesSwitch = picturesSwitch;
        this.videoSwitch = videoSwitch;
        this.messageSentTextView = messageSentTextView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }
}
