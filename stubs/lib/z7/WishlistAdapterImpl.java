/*
 * getItemViewType returns a section's index, or a million or two million plus the offset for
 * header or footer views, and onCreateViewHolder decodes that number. onBindViewHolder passes each
 * section a position counted within that section and binds no fixed views. The count is stored, so
 * section changes show only after build() or setItemCount().
 */
package z7;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * Stands in for the sectioned RecyclerView adapter of a library (R8 package z7): fixed header
 * views, then the rows of every section in the order the sections were added, then fixed footer
 * views. build() counts the rows after the sections changed.
 */
public class WishlistAdapterImpl extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 1_000_000;
    private static final int TYPE_FOOTER = 2_000_000;

    /** The sections by name, in the order they were added (names may repeat). */
    public final ArrayList<Map.Entry<String, WishlistAdapterBase>> items = new ArrayList<>();
    public final ArrayList<View> headerItems = new ArrayList<>();
    public final ArrayList<View> footerItems = new ArrayList<>();

    private int itemCount;

    public void addSection(String name, WishlistAdapterBase section) {
        items.add(new AbstractMap.SimpleEntry<>(name, section));
    }

    /** Counts the rows of all sections and redraws the list. */
    public void build() {
        int count = headerItems.size() + footerItems.size();
        for (Map.Entry<String, WishlistAdapterBase> entry : items) {
            count += entry.getValue().getItemCount();
        }
        itemCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerItems.size()) {
            return TYPE_HEADER + position;
        }
        int rest = position - headerItems.size();
        for (int i = 0; i < items.size(); i++) {
            int size = items.get(i).getValue().getItemCount();
            if (rest < size) {
                return i;
            }
            rest -= size;
        }
        return TYPE_FOOTER + rest;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= TYPE_FOOTER) {
            return new FixedViewHolder(footerItems.get(viewType - TYPE_FOOTER));
        }
        if (viewType >= TYPE_HEADER) {
            return new FixedViewHolder(headerItems.get(viewType - TYPE_HEADER));
        }
        WishlistAdapterBase section = items.get(viewType).getValue();
        View view = LayoutInflater.from(parent.getContext()).inflate(section.config.layout, parent, false);
        return section.createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int rest = position - headerItems.size();
        if (rest < 0) {
            return;
        }
        for (Map.Entry<String, WishlistAdapterBase> entry : items) {
            int size = entry.getValue().getItemCount();
            if (rest < size) {
                entry.getValue().bindViewHolder(holder, rest);
                return;
            }
            rest -= size;
        }
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
        }
    }
}
