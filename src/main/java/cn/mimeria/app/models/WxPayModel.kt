/*
 * An immutable set of seven strings, from app and prepay ids to a signature.
 */
package cn.mimeria.app.models

data class WxPayModel(
    val appId: String,
    val partnerId: String,
    val prepayId: String,
    val nonceStr: String,
    val timestamp: String,
    val packageValue: String,
    val sign: String
)
