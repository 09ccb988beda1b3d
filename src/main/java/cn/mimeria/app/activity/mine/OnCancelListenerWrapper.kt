/*
 * Lets an XPopup cancel callback run a plain Kotlin lambda, once for each onCancel call.
 */
package cn.mimeria.app.activity.mine

import com.lxj.xpopup.interfaces.OnCancelListener

/**
 * 将函数包装为 OnCancelListener
 */
internal class OnCancelListenerWrapper(private val function: () -> Unit) : OnCancelListener {

    override fun onCancel() {
        function()
    }
}
