package com.norvafen.edit.montage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvafen.edit.montage.R

/** EditActivity's strip of function icons; each item is an icon resource. */
class EditAdapter(data: MutableList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_edit, item)
    }
}
