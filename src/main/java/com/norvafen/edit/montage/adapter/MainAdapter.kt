/*
 * Binds each item, a drawable resource id, to the card image of one home grid cell; the caller
 * decides the order and contents.
 */
package com.norvafen.edit.montage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvafen.edit.montage.R

/** The home grid: one card image a function. */
class MainAdapter(data: MutableList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_main, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_card, item)
    }
}
