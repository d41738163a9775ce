package com.norvafen.edit.montage.loginAndVip.model

/**
 * A coupon on the pay page. The properties are vals so that a null check on price smart-casts.
 */
class CouponModel(val couponStartTime: Long = 0L, val price: String? = null)
