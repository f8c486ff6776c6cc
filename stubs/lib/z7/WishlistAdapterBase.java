/*
 * getItemCount feeds WishlistAdapterImpl's position mapping and its total row count.
 */
package z7;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stands in for a section of the sectioned RecyclerView adapter library (R8 package z7): it
 * makes and binds the holders of its own rows, inflated from its config's layout.
 */
public abstract class WishlistAdapterBase {
    public final AdapterConfig config;

    public WishlistAdapterBase(AdapterConfig config) {
        this.config = config;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(View view);

    /** position counts within this section. */
    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract int getItemCount();
}
