/*
 * Wraps the upload details root and its media list in a binding; the constructor only stores the
 * two views the caller already found, with no lookup or check.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * View binding of a pending upload's media list (layout fragment_seller_upload_details). UploadDetailsFragment
 * looks the list up itself.
 */
public final class UploadLayoutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final RecyclerView recyclerView;

    public UploadLayoutBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }
}
