/*
 * Builds the Alipay app-pay request in three steps: buildOrderParamMap gathers the fixed and
 * caller-given fields, buildOrderParam URL-encodes them into key=value pairs joined by &, and
 * getSign signs the same map to produce the sign parameter.
 */
package com.norvafen.edit.montage.common.alipay

import android.util.Base64
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The order string of an Alipay app payment: its parameters, encoded, and their RSA signature. */
object PayOrderUtils {
    /**
     * sign_type follows rsa2 and must match the algorithm getSign uses for the same flag: RSA2
     * goes with SHA256WithRSA, and RSA with SHA1WithRSA.
     */
    @JvmStatic
    fun buildOrderParamMap(
        body: String, rsa2: Boolean, appId: String, totalAmount: String, subject: String, outTradeNo: String
    ): Map<String, String> = mapOf(
        "app_id" to appId,
        "biz_content" to "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\"$totalAmount\"," +
            "\"subject\":\"$subject\",\"body\":\"$body\",\"out_trade_no\":\"$outTradeNo\"}",
        "charset" to "utf-8",
        "method" to "alipay.trade.app.pay",
        "sign_type" to if (rsa2) "RSA2" else "RSA",
        "timestamp" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date()),
        "version" to "1.0"
    )

    @JvmStatic
    fun buildOrderParam(map: Map<String, String>): String =
        map.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }

    /** "sign=" and the signature of the sorted parameters with the PKCS#8 private key (Base64). */
    @JvmStatic
    fun getSign(map: Map<String, String>, rsaKey: String, rsa2: Boolean): String {
        // The signed content sorts the keys and leaves the values unencoded, unlike
        // buildOrderParam, which keeps map order and encodes values; for example, {b=2, a=1} signs
        // a=1&b=2.
        val content = map.toSortedMap().entries.joinToString("&") { it.key + "=" + it.value }
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)))
        val signature = Signature.getInstance(if (rsa2) "SHA256WithRSA" else "SHA1WithRSA")
        signature.initSign(key)
        signature.update(content.toByteArray())
        return "sign=" + URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8")
    }
}
