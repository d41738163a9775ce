package com.norvafen.edit.montage.util

import com.norvafen.edit.montage.loginAndVip.model.VipConfigModel

/** The last VIP price list of this run, so the VIP dialog opens without asking again. */
object VipConfigCache {
    private var config: VipConfigModel? = null

    @JvmStatic
    fun saveVipConfig(model: VipConfigModel) {
        config = model
    }

    @JvmStatic
    fun getVipConfig(): VipConfigModel? = config
}
