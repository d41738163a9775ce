package com.norvafen.edit.montage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A list with one checked row. selectedPosition is a data position (-1 for none); the owner
 * redraws the rows after changing it.
 */
abstract class BaseCheckPositionAdapter<T, VH : BaseViewHolder>(layoutResId: Int) :
    BaseQuickAdapter<T, VH>(layoutResId) {
    var selectedPosition = -1

    fun positionOf(item: T): Int = getItemPosition(item)
}
