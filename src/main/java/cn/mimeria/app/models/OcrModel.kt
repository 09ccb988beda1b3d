/*
 * A serializable pair of the offered setmeal list and an integer balance.
 */
package cn.mimeria.app.models

import java.io.Serializable

data class OcrModel(
    var setmeals: MutableList<SetmealModel>,
    var balance: Int
) : Serializable
