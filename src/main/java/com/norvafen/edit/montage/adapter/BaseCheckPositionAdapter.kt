package com.norvafen.edit.montage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list with one checked row. selectedPosition is a data position (-1 for none); the owner
 * redraws the rows after changing it.
 */
abstract class BaseCheckPositionAdapter<T, VH : BaseViewHolder>(layoutResId: Int, data: MutableList<T>? = null) :
    BaseQuickAdapter<T, VH>(layoutResId, data) {
    var selectedPosition = -1

    fun positionOf(item: T): Int = getItemPosition(item)

    /** Checks position [position] and redraws both rows; false when it was already checked. */
    fun select(position: Int): Boolean {
        if (position == selectedPosition) return false
        if (selectedPosition >= 0) notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(position)
        return true
    }
}
