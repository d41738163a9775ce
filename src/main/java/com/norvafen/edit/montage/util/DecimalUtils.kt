/*
 * Subtracts prices as decimals made from each double's shortest text, so 0.3 minus 0.1 at scale 2
 * gives "0.20".
 */
package com.norvafen.edit.montage.util

import java.math.BigDecimal
import java.math.RoundingMode

/** Exact decimal arithmetic for prices. */
object DecimalUtils {
    @JvmStatic
    fun subtract(a: Double, b: Double, scale: Int): String =
        BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString()
}
