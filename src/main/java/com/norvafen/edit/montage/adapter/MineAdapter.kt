package com.norvafen.edit.montage.adapter

import androidx.core.app.NotificationManagerCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R

/**
 * The rows of the my page. Each item is the row's drawable id, which also picks its title; the
 * notification row shows whether notifications are on.
 */
class MineAdapter(data: MutableList<Int>) : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_mine, data) {
    private var noticeOn = NotificationManagerCompat.from(App.getContext()).areNotificationsEnabled()

    override fun convert(holder: BaseViewHolder, item: Int) {
        holder.setImageResource(R.id.iv_icon, item)
        holder.setText(R.id.tv_title, when (item) {
            R.drawable.mine_account -> "账号信息"
            R.drawable.mine_about -> "关于我们"
            R.drawable.mine_notification -> "消息通知"
            R.drawable.mine_privacy -> "隐私政策"
            R.drawable.mine_agreement -> "用户协议"
            R.drawable.mine_personal -> "个性化推荐（已关闭）"
            else -> "个性化推荐（已开启）"
        })
        holder.setGone(R.id.tv_state, item != R.drawable.mine_notification)
        holder.setText(R.id.tv_state, if (noticeOn) "已开启" else "未开启")
    }

    /** The notification setting is now [state] (1 on, 0 off): redraws its row. */
    fun updateNoticeState(state: Int) {
        noticeOn = state == 1
        notifyItemChanged(getItemPosition(R.drawable.mine_notification))
    }
}
