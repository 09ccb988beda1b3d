/*
 * Shows purchasable packages and lets the user pay for the checked one with WeChat Pay or Alipay.
 * On creation it wires the views, then loads the packages, cache first and then network, to show
 * the balance and the price. The pay button posts the checked package id and mPayType to the same
 * order endpoint. The WeChat reply becomes a PayReq for the WeChat app, while the Alipay order
 * string runs in PayTask on a worker thread and returns through mHandler. Success dialogs come
 * from mHandler or from the EventBus subscriber, which is registered in initView and unregistered
 * in onDestroy.
 */
package cn.mimeria.app.activity.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import cn.mimeria.app.R
import cn.mimeria.app.adapter.SetmealAdapter
import cn.mimeria.app.alipay.PayResult
import cn.mimeria.app.base.BaseActivity
import cn.mimeria.app.callback.DialogCallback
import cn.mimeria.app.callback.JsonCallback
import cn.mimeria.app.event.BaseEvent
import cn.mimeria.app.models.CommonResponse
import cn.mimeria.app.models.OcrModel
import cn.mimeria.app.models.WxPayModel
import cn.mimeria.app.utils.Constants
import cn.mimeria.app.utils.Log

import com.alipay.sdk.app.PayTask
import com.bytedance.applog.GameReportHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.jvm.JvmStatic


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeActivity : BaseActivity() {
    /**
     * Each view property calls findViewById on every read, and `!!` throws if the id is missing,
     * so none may be read before setContentView.
     */
    private val tv_title: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_title)!!
    private val tv_amount: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_amount)!!
    private val tv_ocr_account: android.widget.TextView get() = findViewById<android.widget.TextView>(R.id.tv_ocr_account)!!
    private val recycler_view: android.support.v7.widget.RecyclerView get() = findViewById<android.support.v7.widget.RecyclerView>(R.id.recycler_view)!!
    private val ll_back: View get() = findViewById<View>(R.id.ll_back)!!
    private val ll_wxpay: View get() = findViewById<View>(R.id.ll_wxpay)!!
    private val ll_alipay: View get() = findViewById<View>(R.id.ll_alipay)!!
    private val btn_pay: View get() = findViewById<View>(R.id.btn_pay)!!
    private val iv_wxpay: View get() = findViewById<View>(R.id.iv_wxpay)!!
    private val iv_alipay: View get() = findViewById<View>(R.id.iv_alipay)!!
    private lateinit var mAdapter: SetmealAdapter
    /**
     * Holds "wxpay" or "alipay". selectPayment writes it; the pay click reads it to pick a flow,
     * and both requests send it as pay_type.
     */
    private var mPayType = "wxpay"

    // Receives the Alipay result posted from the payment thread
    val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // msg.obj is the map returned by payV2 on the worker thread, cast without a
                    // check.
                    val payResult = PayResult(msg.obj as Map<String, String>)
                    val resultStatus = payResult.resultStatus
                    // "9000" is Alipay's success status
                    if ("9000" == resultStatus) {
                        // Statuses other than "9000" lead to no dialog in this branch.
                        popPaySuccess("alipay")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_recharge)
        // initView must run first because the setmeal callback uses the lateinit mAdapter, which
        // throws if read before it is assigned.
        initView()
        getSetmeals()
    }

    override fun initView() {
        super.initView()
        tv_title.text = getString(R.string.title_recharge)
        // The adapter starts empty; getSetmeals fills it later.
        mAdapter = SetmealAdapter(null)
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                mAdapter.mCheckedPos = position
                // Redraws every row so the old checked row loses its mark. For example, tapping a
                // row priced 30 sets the total to "￥30".
                mAdapter.notifyDataSetChanged()
                tv_amount.text = "￥${mAdapter.data[position].price}"
            }

        recycler_view.itemAnimator = DefaultItemAnimator()
        recycler_view.layoutManager =
            LinearLayoutManager(this)
        recycler_view.adapter = mAdapter
        // Sets the default selection on both the row and its icon.
        selectPayment("wxpay")

        applyDebouncingClickListener(ll_back, ll_wxpay, ll_alipay, btn_pay)
        EventBus.getDefault().register(this)
    }

    override fun onDebouncingClick(view: View) {
        when (view.id) {
            R.id.ll_wxpay -> selectPayment("wxpay")

            R.id.ll_alipay -> selectPayment("alipay")

            R.id.btn_pay -> {
                if (mPayType == "wxpay") {
                    wxPay()
                } else {
                    aliPay()
                }
            }
        }
    }

    private fun wxPay() {
        // The request sends the package that is checked at tap time. If data is null, nothing
        // follows the base callback.
        OkGo.post<CommonResponse<WxPayModel>>(Constants.OCR_ORDER_PAY)
            .params("setmeal_id", mAdapter.getCheckedSetmealId())
            .params("pay_type", mPayType)
            .execute(object : JsonCallback<CommonResponse<WxPayModel>>(this) {
                override fun onSuccess(response: Response<CommonResponse<WxPayModel>>) {
                    super.onSuccess(response)
                    response.body().data?.let {
                        // A WXAPI is created and registered with the app id for each payment. The
                        // payment outcome is not returned here; popPayResult treats EventBus
                        // events with code 4 as the WeChat result.
                        val api = WXAPIFactory.createWXAPI(this@RechargeActivity, null)
                        api.registerApp(Constants.WX_APP_ID)

                        val req = PayReq().apply {
                            this.appId = it.appId
                            this.partnerId = it.partnerId
                            this.prepayId = it.prepayId
                            this.packageValue = it.packageValue
                            this.nonceStr = it.nonceStr
                            this.timeStamp = it.timestamp
                            this.sign = it.sign
                        }
                        api.sendReq(req)
                    }
                }
            })
    }

    private fun aliPay() {
        OkGo.post<CommonResponse<String>>(Constants.OCR_ORDER_PAY)
            .params("setmeal_id", mAdapter.getCheckedSetmealId())
            .params("pay_type", mPayType)
            .execute(object : JsonCallback<CommonResponse<String>>(this) {
                override fun onSuccess(response: Response<CommonResponse<String>>) {
                    super.onSuccess(response)
                    response.body().data?.let { orderInfo ->
                        val payRunnable = Runnable {
                            val alipay = PayTask(this@RechargeActivity)
                            val result = alipay.payV2(orderInfo, true)
                            Log.i("msp", result.toString())

                            val msg = Message()
                            // The what value 1 matches the only branch in handleMessage.
                            msg.what = 1
                            msg.obj = result
                            mHandler.sendMessage(msg)
                        }

                        val payThread = Thread(payRunnable)
                        payThread.start()
                    }
                }
            })
    }

    private fun getSetmeals() {
        // With FIRST_CACHE_THEN_REQUEST, a cached reply reaches onCacheSuccess first and is
        // forwarded to onSuccess, so the list shows at once; the network reply then overwrites it.
        OkGo.get<CommonResponse<OcrModel>>(Constants.OCR_SETMEAL)
            .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
            .execute(object : DialogCallback<CommonResponse<OcrModel>>(this) {
                override fun onCacheSuccess(response: Response<CommonResponse<OcrModel>>) {
                    onSuccess(response)
                }

                override fun onSuccess(response: Response<CommonResponse<OcrModel>>) {
                    super.onSuccess(response)
                    response.body().data?.let {
                        // The balance is shown with the "次" suffix appended.
                        tv_ocr_account.text = "${it.balance}次"

                        mAdapter.setNewData(it.setmeals)
                        // Shows the first package's price, so the list needs at least one entry
                        // here.
                        tv_amount.text = "￥${it.setmeals[0].price}"
                    } ?: run {
                        // Runs when the body has no data: it clears the list and shows the
                        // placeholder.
                        showEmpty()
                    }
                }
            })
    }

    /**
     * Sets isSelected on the row and the icon of each method. For the two known types exactly one
     * pair is selected, which lets selector drawables show the choice.
     */
    private fun selectPayment(paymentType: String) {
        mPayType = paymentType

        ll_wxpay.isSelected = (mPayType == "wxpay")
        iv_wxpay.isSelected = (mPayType == "wxpay")

        ll_alipay.isSelected = (mPayType == "alipay")
        iv_alipay.isSelected = (mPayType == "alipay")
    }

    private fun showEmpty() {
        mAdapter.setNewData(null)
        val inflater = layoutInflater
        // The parent is used only to give the inflated view layout params; attachToRoot is false.
        val parent: ViewGroup? = recycler_view.parent as ViewGroup
        val view = inflater.inflate(R.layout.include_no_data, parent, false)
        mAdapter.setEmptyView(view)
    }

    private fun popPaySuccess(payType: String) {
        Log.e("popPaySuccess")
        // Records a purchase through GameReportHelper with the checked package id and the given
        // payment type before the dialog opens.
        GameReportHelper.onEventPurchase(
            "",
            "",
            mAdapter.getCheckedSetmealId().toString(),
            1,
            payType,
            "¥",
            true,
            1
        )
        XPopup.Builder(this)
            .asConfirm(
                "支付成功",
                "恭喜你，成功购买[${mAdapter.getCheckedSetmealName()}]套餐",
                null,
                "完成",
                object : OnConfirmListener {
                    override fun onConfirm() {
                        // Posts an event with code 1 on confirm. popPayResult here ignores any
                        // code but 4, so this activity does not react to its own event.
                        val result = BaseEvent<Int>(1)
                        EventBus.getDefault().post(result)
                    }
                }, null, false
            )
            .bindLayout(R.layout.pop_pay_success)
            .show()
    }

    /**
     * Reached only from popPayResult, when the WeChat result is not success.
     */
    private fun popPayFail() {
        Log.e("popPayFail")
        XPopup.Builder(this)
            .asConfirm(
                "支付失败",
                "遇到问题请联系客服",
                null,
                "知道了",
                object : OnConfirmListener {
                    override fun onConfirm() {
                    }
                }, null, false
            )
            .bindLayout(R.layout.pop_pay_fail)
            .show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun popPayResult(result: BaseEvent<Int>) {
        // Only code 4 is handled. A data value of 1 means success; null or any other value shows
        // the failure dialog. The dialog appears after a 500 ms delay on the main looper.
        if (result.eventCode == 4) {
            Log.e("popPayResult", "$result")
            Handler().postDelayed({
                val errCode = result.data
                if (errCode != null && errCode == 1) {
                    popPaySuccess("wxpay")
                } else {
                    popPayFail()
                }
            }, 500)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so the subscriber is not kept after
        // destruction.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        @JvmStatic
        fun run(context: Context) {
            val intent = Intent()
            intent.setClass(context, RechargeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
