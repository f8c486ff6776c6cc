/*
 * Unlike the address-book binding, this one has a public constructor and no bind method, so the
 * caller supplies both views; nothing checks that they are the same TextView.
 */
package viewbinding;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of an address in the address book (layout item_address): the row is a single TextView,
 * handed over both as the root and as the text.
 */
public final class ItemAddressBinding implements ViewBinding {
    @NonNull
    public final TextView root;

    @NonNull
    public final TextView textView;

    public ItemAddressBinding(@NonNull TextView root, @NonNull TextView textView) {
        this.root = root;
        this.textView = textView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return root;
    }
}
