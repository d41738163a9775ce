package com.norvafen.edit.montage.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * Base of EditActivity, whose layout, top bar and back handling are Kotlin properties and
 * functions: sets the layout, then calls initViews; back goes through handleBack.
 */
abstract class AppBaseActivity : AppCompatActivity() {
    protected lateinit var mContext: Context

    protected abstract val layoutId: Int

    protected open val hasTopBar: Boolean
        get() = false

    protected abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        if (hasTopBar) {
            QMUIStatusBarHelper.setStatusBarLightMode(this)
        }
        setContentView(layoutId)
        initViews()
    }

    override fun onBackPressed() {
        handleBack()
    }

    protected open fun handleBack() {
        super.onBackPressed()
    }
}
