/*
 * Plain holder of the if_need_vip flag and payReferer string, defaulting to false and empty.
 */
package com.norvafen.edit.montage.entity

class SwitchSetData {
    var if_need_vip: Boolean = false
    var payReferer: String = ""
}
