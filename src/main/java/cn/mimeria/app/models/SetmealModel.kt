/*
 * A serializable setmeal entry whose price and retail are strings, each shown with 元 appended.
 */
package cn.mimeria.app.models

import java.io.Serializable

data class SetmealModel(
    var id: Int,
    var name: String,
    var price: String,
    var retail: String,
    var remark: String
) : Serializable
