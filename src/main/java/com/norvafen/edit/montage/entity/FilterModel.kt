package com.norvafen.edit.montage.entity

import com.hw.photomovie.filter.MovieFilter
import com.norvafen.edit.montage.R

/** A filter of the album screen: its icon (which also names it to initFilter), its name and its ffmpeg effect. */
class FilterModel(val icon: Int, val name: String, private val effect: String?) {
    companion object {
        fun getAlbumModel() = arrayListOf(
            FilterModel(R.drawable.filter_none, "原图", null),
            FilterModel(R.drawable.filter_gray, "黑白", "hue=s=0"),
            FilterModel(R.drawable.filter_old, "怀旧", "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131"),
            FilterModel(R.drawable.filter_warm, "暖色", "colorbalance=rs=.2:bs=-.2"),
            FilterModel(R.drawable.filter_cool, "冷色", "colorbalance=rs=-.2:bs=.2"),
            FilterModel(R.drawable.filter_vivid, "鲜艳", "eq=saturation=1.6")
        )

        /** The renderer's filter for the filter with this icon; null (no filter) for the original. */
        fun initFilter(icon: Int): MovieFilter? =
            getAlbumModel().first { it.icon == icon }.effect?.let { MovieFilter(it) }
    }
}
