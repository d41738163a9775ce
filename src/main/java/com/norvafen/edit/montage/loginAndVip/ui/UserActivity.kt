/*
 * Fills the account page once, from the user saved in UserManager, when the page opens; nothing
 * here updates it while it is shown.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.widget.TextView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.common.UserManager
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/** The signed-in user's account: name, id and VIP state. */
class UserActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_user

    override fun hasTopBar(): Boolean = true

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("账号信息")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val user = UserManager.getInstance().user
        // loginType "1" shows the username; any other type shows the nickname.
        findViewById<TextView>(R.id.tv_name).text = if ("1" == user.loginType) user.username else user.nickName
        findViewById<TextView>(R.id.tv_id).text = "ID：${user.id}"
        // VIP state comes from UserManager.isVip, not from the user's isVip field.
        findViewById<TextView>(R.id.tv_vip).text = if (UserManager.getInstance().isVip) "会员" else "非会员"
    }
}
