/*
 * Draws each VIP plan row in the retention list: the row at selectedPosition gets the selected
 * image and an amber name colour, and every other row gets the normal image and a grey name. Name
 * and price come straight from the model. The tv_hot badge shows zPaperWork with a scale animation
 * only when that text is non-empty.
 */
package com.norvafen.edit.montage.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.loginAndVip.model.VipGoodsModel

class VipRetentionVipAdapter : BaseCheckPositionAdapter<VipGoodsModel, BaseViewHolder>(R.layout.item_vip_retention) {
    init {
        // Starts at 0, so the first plan is highlighted before the user taps anything.
        selectedPosition = 0
    }
    override fun convert(holder: BaseViewHolder, item: VipGoodsModel) {
        if (positionOf(item) == selectedPosition) {
            holder.setImageResource(R.id.iv_img, R.drawable.vip_v31_select)
            holder.setTextColor(R.id.tv_name, Color.parseColor("#FFB77C2F"))
        } else {
            holder.setImageResource(R.id.iv_img, R.drawable.vip_v31_normal)
            holder.setTextColor(R.id.tv_name, Color.parseColor("#505050"))
        }
        holder.setText(R.id.tv_name, item.accName)
        holder.setText(R.id.tv_price, item.zPrice)

        val viewById = holder.getView<TextView>(R.id.tv_hot)
        // TextUtils.isEmpty is true for both null and "". The else branch hides the badge, so a
        // reused holder does not keep a badge from an earlier row.
        if (!TextUtils.isEmpty(item.zPaperWork)) {
            viewById.visibility = View.VISIBLE
            viewById.text = item.zPaperWork
            val scaleAnim = AnimationUtils.loadAnimation(context, R.anim.anim_small)
            viewById.animation = scaleAnim
            viewById.animation.start()
        } else {
            viewById.visibility = View.GONE
        }
    }
}
