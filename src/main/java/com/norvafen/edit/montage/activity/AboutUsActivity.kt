/*
 * Shows the about screen: a titled top bar whose back button calls onBackPressed, a fixed version
 * label, and a pair of customer service lines that are shown or hidden by
 * AppConfig.showCustomerService. Every view is fetched through findCachedView, which keeps each
 * found view in viewCache by its id.
 */
package com.norvafen.edit.montage.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.common.AppConfig
import com.norvafen.edit.montage.base.BaseActivity

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int = 2131492892

    @SuppressLint("SetTextI18n")
    override fun init() {
        val topBar = findCachedView(R.id.topBar) as QMUITopBarLayout
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackPressed()
        }
        (findCachedView(R.id.tv_app_version) as TextView).text = "V2.7.5"
        val tvCustomerService = findCachedView(R.id.tv_customer_service) as TextView
        val tvServiceDes = findCachedView(R.id.tv_service_des) as TextView
        // Both service views follow the one flag together, and GONE takes them out of the layout,
        // so no blank space is left when the flag is off.
        if (AppConfig.showCustomerService) {
            tvCustomerService.visibility = View.VISIBLE
            tvServiceDes.visibility = View.VISIBLE
            tvCustomerService.text = "客服QQ: ${AppConfig.customerServiceQq}"
            tvServiceDes.text =
                "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            tvCustomerService.visibility = View.GONE
            tvServiceDes.visibility = View.GONE
        }
    }

    // Views looked up by id; a missing view is looked up again next time
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()


    /**
     * A view that was found is served from the map, so findViewById runs only once for that id.
     */
    fun findCachedView(id: Int): View? =
        viewCache.getOrPut(id) { findViewById(id) }

}
