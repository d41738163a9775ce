package com.norvafen.edit.montage.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvafen.edit.montage.R

/** The crop panel's ratios; a tap tints the chosen one and reports it. Free is chosen at first. */
class CropAdapter : BaseQuickAdapter<CropRatio, BaseViewHolder>(
    R.layout.item_crop,
    arrayListOf(
        CropRatio("自由", 0, 0), CropRatio("1:1", 1, 1), CropRatio("3:4", 3, 4),
        CropRatio("4:3", 4, 3), CropRatio("9:16", 9, 16), CropRatio("16:9", 16, 9)
    )
) {
    private var selected = 0
    private var selectedColor = Color.WHITE
    private var onCropChanged: ((CropRatio) -> Unit)? = null

    init {
        setOnItemClickListener { _, _, position ->
            selected = position
            notifyDataSetChanged()
            onCropChanged?.invoke(data[position])
        }
    }

    fun setSelectedColor(color: Int) {
        selectedColor = color
    }

    fun setOnCropChanged(listener: (CropRatio) -> Unit) {
        onCropChanged = listener
    }

    override fun convert(holder: BaseViewHolder, item: CropRatio) {
        holder.setText(R.id.tv_ratio, item.title)
            .setTextColor(R.id.tv_ratio, if (getItemPosition(item) == selected) selectedColor else Color.WHITE)
    }
}

/** One crop ratio: isFixed() tells whether it fixes the aspect, aspectX() and aspectY() are its width and height parts. */
class CropRatio(val title: String, private val x: Int, private val y: Int) {
    fun isFixed() = x > 0

    fun aspectX() = x

    fun aspectY() = y
}
