/*
 * Shows each album filter's icon and name, colouring the name of the row at selectedPosition red
 * and every other white.
 */
package com.norvafen.edit.montage.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.entity.FilterModel

/** The album screen's filters; the chosen one (first at start) has red text. */
class FilterAdapter(data: MutableList<FilterModel>) :
    BaseCheckPositionAdapter<FilterModel, BaseViewHolder>(R.layout.item_album_filter, data) {
    init {
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: FilterModel) {
        holder.setImageResource(R.id.iv_icon, item.icon)
        holder.setText(R.id.tv_name, item.name)
        // The colour is chosen at bind time, so a change of selectedPosition shows only after the
        // rows are redrawn.
        holder.setTextColor(R.id.tv_name, if (holder.layoutPosition == selectedPosition) Color.RED else Color.WHITE)
    }
}
