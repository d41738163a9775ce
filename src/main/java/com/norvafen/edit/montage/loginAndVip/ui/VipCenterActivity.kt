/*
 * Lists the VIP goods that BasePayActivity provides and starts payment for the selected one. The
 * overrides initPageView and loadVipData set up the views and fill the list. A tap on a row moves
 * both the adapter's highlight and selectedGoods, and both pay buttons hand selectedGoods to
 * startPay with getProductPrice.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.PrivacyActivity
import com.norvafen.edit.montage.adapter.VipRetentionVipAdapter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.jetbrains.anko.startActivity

/** The VIP page: the goods from the server, one selected, paid with WeChat or Alipay. */
class VipCenterActivity : BasePayActivity() {
    private val adapter = VipRetentionVipAdapter()

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun hasTopBar(): Boolean = true

    override fun getPageType(): Int = PageTypeEnum.PAGE_TYPE_VIP.type

    override fun getTipsView(): View = findViewById(R.id.topBar)

    override fun initPageView() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("会员中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // Highlight and selectedGoods change together, so the buttons pay for the row the user
        // sees marked.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.select(position)
            selectedGoods = adapter.getItem(position)
        }
        findViewById<RecyclerView>(R.id.recycler_vip).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // Both buttons pass the same goods and price; the boolean picks WeChat (true) or Alipay
        // (false).
        findViewById<View>(R.id.btn_wechat).setOnClickListener { startPay(getProductPrice(), true, selectedGoods) }
        findViewById<View>(R.id.btn_alipay).setOnClickListener { startPay(getProductPrice(), false, selectedGoods) }
        findViewById<View>(R.id.tv_agreement).setOnClickListener { PrivacyActivity.start(this, 2) }
    }

    override fun loadVipData(outTradeNo: Int) {
        adapter.setList(getVipGoodsList())
        // A selection made before the reload stays marked at its new position; with no selection,
        // row 0 is marked.
        adapter.selectedPosition = selectedGoods?.let { adapter.positionOf(it) } ?: 0
        adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun launch(context: Context) {
            context.startActivity<VipCenterActivity>()
        }
    }
}
