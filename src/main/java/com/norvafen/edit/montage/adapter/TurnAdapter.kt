/*
 * Lists five fixed transitions, each pairing a label with a PhotoMovieType, and colours the label
 * of the row at selectedPosition red.
 */
package com.norvafen.edit.montage.adapter

import android.graphics.Color
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hw.photomovie.PhotoMovieFactory.PhotoMovieType
import com.norvafen.edit.montage.R

/** The album screen's transitions; the chosen one (first at start) has red text. */
class TurnAdapter : BaseCheckPositionAdapter<TurnAdapter.Turn, BaseViewHolder>(
    R.layout.item_album_turn, arrayListOf(
        Turn("左右", PhotoMovieType.HORIZONTAL_TRANS), Turn("上下", PhotoMovieType.VERTICAL_TRANS),
        Turn("缩放", PhotoMovieType.SCALE), Turn("渐变", PhotoMovieType.GRADIENT), Turn("开窗", PhotoMovieType.WINDOW)
    )
) {
    /**
     * One transition choice: the label shown and the PhotoMovieType it stands for.
     */
    class Turn(val name: String, val type: PhotoMovieType)

    init {
        /**
         * Set in init so the first bind already colours row 0.
         */
        selectedPosition = 0
    }

    override fun convert(holder: BaseViewHolder, item: Turn) {
        holder.setText(R.id.tv_name, item.name)
        holder.setTextColor(R.id.tv_name, if (holder.layoutPosition == selectedPosition) Color.RED else Color.WHITE)
    }
}
