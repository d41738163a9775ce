/*
 * Binds each item, an image resource id, to the row's icon view; the caller supplies the list.
 */
package com.norvafen.edit.montage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvafen.edit.montage.R

/** The video edit screen's functions, one icon each. */
class EditTypeAdapter(data: MutableList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_edit_type, data) {
    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_icon, item)
    }
}
