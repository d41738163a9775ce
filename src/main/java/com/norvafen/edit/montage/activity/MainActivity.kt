/*
 * Runs the home screen: a two-column grid of entries whose taps lead either to a media picker or
 * to an album screen. A tap stores its position in selectedType. Positions 2 and 3 either act at
 * once through refreshHome, spending a one-time free use kept by FlagStore, or call showAd. Other
 * positions launch the picker directly. refreshHome reads selectedType, posts launchPicker and
 * then resets it to -1, so it acts only after a tap has set a position. Picker results come back
 * through mPickerMedia. For users who are not VIP, init also fetches a promo image and shows it in
 * a dialog.
 */
package com.norvafen.edit.montage.activity

import android.graphics.drawable.Drawable
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.rxjava.rxlife.RxLife
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.ad.AdActivity
import com.norvafen.edit.montage.adapter.MainAdapter
import com.norvafen.edit.montage.loginAndVip.model.UserEvent
import com.norvafen.edit.montage.loginAndVip.model.VipCardConfigModel
import com.norvafen.edit.montage.loginAndVip.ui.MineActivity
import com.norvafen.edit.montage.loginAndVip.ui.VipCenterActivity
import com.norvafen.edit.montage.loginAndVip.ui.VipPromoDialog
import com.norvafen.edit.montage.util.FlagStore
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {


    private fun initView() {
        // The launcher is registered in initView, before any tap can call launchPicker. Request
        // code 2 only comes from position 2, which asks for exactly two videos, so result.first
        // and data[1] are the two clips passed on.
        mPickerMedia = registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult? ->
            if (result!!.isPicker) {
                if (result.requestCode == 2) {
                    VedioPjActivity.launch(this, result.first, result.data[1])

                } else {
                    EditvActivity.start(this, result.first)
                }
            }
        }
        (findCachedView(R.id.mine) as QMUIAlphaImageButton).setOnClickListener {
            startActivity<MineActivity>()
        }

        // One resource id per grid cell; a cell's index in this list is the position i that the
        // click handler receives.
        val data = mutableListOf(
            2131623964,
            2131623962,
            2131623966,
            2131623969,
            2131623965,
            2131623968,
            2131623963,
            2131623975,
            2131623967,
            2131623973,
            )
        val adapter = MainAdapter(data).apply {
            setOnItemClickListener { adapter, view, i ->
                selectedType = i
                // Positions 2 and 3 check a one-shot free use. While it is left, the action runs through
                // refreshHome and the use is spent, so the next tap goes through showAd again.
                if (i == 2) {
                    if (FlagStore.canUse("funcVideoMerge")) {
                        refreshHome()
                        FlagStore.markUsed("funcVideoMerge")
                    } else {
                        showAd()
                    }
                } else if (i == 3) {
                    if (FlagStore.canUse("funcImg2Video")) {
                        refreshHome()
                        FlagStore.markUsed("funcImg2Video")
                    } else {
                        showAd()
                    }
                } else {
                    launchPicker()
                }
            }
        }
        // Two columns, so the ten entries fill five rows.
        val recyclerHome = findCachedView(R.id.recycler_home) as RecyclerView
        recyclerHome.layoutManager = GridLayoutManager(this, 2)
        recyclerHome.adapter = adapter

    }

    /**
     * Assigned in initView; calling launch before that throws because the property is lateinit.
     */
    private lateinit var mPickerMedia: ActivityResultLauncher<MediaPickerParameter>
    /**
     * -1 means no tap is pending, and refreshHome returns early on that value.
     */
    private var selectedType = -1

    // Views looked up by id; a missing view is looked up again next time
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()


    /**
     * Any response code other than 200, or an empty image URL, ends the call quietly.
     * RxLife.toMain delivers the result on the main thread and ties the request to this activity's
     * lifecycle. Glide then loads the image, and the dialog appears only once the drawable is
     * ready.
     */
    private fun loadVipConfig() {
        if (UserManager.getInstance().isVip) return
        RxHttp.postForm("api/vip/queryVipCardConfig").v("key", "YOUR_API_KEY").asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe { model ->
                if (model.code != 200) return@subscribe
                if (model.obj.imageUrl.isNullOrEmpty()) return@subscribe
                Glide.with(mContext).load(model.obj.imageUrl).into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            VipPromoDialog.show(
                                mContext,
                                resource,
                                object : VipPromoDialog.Listener {
                                    override fun onUpgrade() {
                                        VipCenterActivity.launch(mContext)
                                    }
                                }
                            )
                        }

                        // Nothing is done when Glide clears the target.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
    }

    override fun init() {
        overridePendingTransition(2130772034, 2130772035)
        initView()
        FlagStore.load()
        loadVipConfig()

    }

    private fun launchPicker() {
        // Position 2 asks for exactly two videos with request code 2. Position 3 opens
        // MakeAlbumActivity without the picker. Every other position uses request code 1 with
        // video only.
        when (selectedType) {
            2 -> mPickerMedia.launch(
                App.getInstance().getPickerParameter().requestCode(2).video().max(2).min(2)
            )

            3 -> {
                startActivity<MakeAlbumActivity>()
            }

            else -> mPickerMedia.launch(
                App.getInstance().getPickerParameter().requestCode(1).video()
            )
        }
    }

    override fun getLayoutId(): Int = 2131492895

    fun findCachedView(id: Int): View? =
        viewCache.getOrPut(id) { findViewById(id) }

    /**
     * Receives UserEvent on the main thread; the empty body means these events change nothing
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {

    }

    /**
     * post defers launchPicker to the main thread's queue. launchPicker reads selectedType when it
     * runs, and only after that is the value reset to -1, so a later refreshHome does nothing
     * until a new tap sets a position.
     */
    override fun refreshHome() {
        super.refreshHome()
        if (selectedType == -1) return
        (findCachedView(R.id.recycler_home) as RecyclerView).post {
            launchPicker()
            selectedType = -1
        }
    }

}
