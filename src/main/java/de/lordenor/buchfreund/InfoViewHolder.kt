/*
 * View holder with no cached views, for a row whose content is fixed by its layout and needs no
 * binding.
 */
package de.lordenor.buchfreund

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class InfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
}
