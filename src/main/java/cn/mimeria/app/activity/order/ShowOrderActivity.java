/*
 * Shows one sales order's details and offers edit and delete through a popup whose entries are
 * gated by flags in actionCodeModel. initData renders the order from the intent at once, then
 * getOrder reloads it by id, cache first and then network, and renders the returned copy. The
 * client and contract rows appear only when the order has them; tapping them fetches the client
 * for ClientActivity or opens a contract. Edit starts EditOrderActivity for a result, and request
 * 1 with result 100 reloads the order. Delete shows the server message and closes the screen.
 */
package cn.mimeria.app.activity.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.client.ClientActivity;
import cn.mimeria.app.activity.contract.ShowContractActivity;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomAttachPopup;

import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.ObjectUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.XPopupUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

public class ShowOrderActivity extends BaseActivity {

    private final String TAG = ShowOrderActivity.class.getSimpleName();
    /**
     * Intent extra key used by runActivity and initView; editOrder passes the order on under the
     * same key.
     */
    private static final String ORDER = "order";

    private TextView mTvOrderAmount;
    private TextView mTvOrderDate;
    private TextView mTvOrderNum;
    private TextView mTvOrderRemark;
    private SuperTextView mStvOrderCustom;
    private SuperTextView mTvOrderContract;
    private OrderModel mOrder;
    private List<ContractModel> mListContract;
    /**
     * Limits cached order data to the first cache callback, so reloads after an edit show only
     * server data.
     */
    private boolean isInitCache = false;

    public static void runActivity(Context activity, OrderModel model) {
        Intent intent = new Intent(activity, ShowOrderActivity.class);
        // OrderModel must be Serializable, since initView reads it back with getSerializableExtra.
        intent.putExtra(ORDER, model);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_order);
        initView();
        // The intent copy is shown first, so the screen is filled before getOrder returns.
        initData();
        // getOrder reads the id from the mOrder that initView set.
        getOrder();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.title_show_order));
        mLlAction.setVisibility(View.VISIBLE);
        mIvAction.setImageResource(R.mipmap.ico_more);

        mTvOrderAmount = findViewById(R.id.tv_order_amount);
        mTvOrderDate = findViewById(R.id.tv_order_date);
        mTvOrderNum = findViewById(R.id.tv_order_num);
        mTvOrderRemark = findViewById(R.id.tv_order_remark);
        mStvOrderCustom = findViewById(R.id.stv_client);
        mTvOrderContract = findViewById(R.id.stv_contract);

        mOrder = (OrderModel) getIntent().getSerializableExtra(ORDER);
    }

    private void initData() {
        // Without an order nothing is filled, and the views keep their layout defaults.
        if (ObjectUtils.isEmpty(mOrder)) {
            return;
        }

        // The amount is shown exactly as returned, only wrapped in the yuan sign and unit, with no
        // rounding.
        mTvOrderAmount.setText("￥" + mOrder.getAmount() + "元");
        // getDate is in seconds; multiplying by 1000L turns it into milliseconds in long
        // arithmetic, so 86400 becomes 86400000 without int overflow.
        mTvOrderDate.setText(getString(R.string.label_order_date) + "：" + DateUtils.timestampToString(mOrder.getDate() * 1000L, DateUtils.YYYY_MM_DD));
        mTvOrderNum.setText(getString(R.string.label_order_num) + "：" + mOrder.getNum());

        // Each optional row sets its visibility in both branches because initData runs again with
        // the server copy, which may differ from the intent copy.
        if (!TextUtils.isEmpty(mOrder.getRemark())) {
            mTvOrderRemark.setVisibility(View.VISIBLE);
            mTvOrderRemark.setText(mOrder.getRemark());
        } else {
            mTvOrderRemark.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mOrder.getCustom())) {
            mStvOrderCustom.setVisibility(View.VISIBLE);
            mStvOrderCustom.setRightString(mOrder.getCustom());
            // The activity itself is the listener, and onClick routes taps by view id.
            mStvOrderCustom.setOnClickListener(this);
        } else {
            mStvOrderCustom.setVisibility(View.GONE);
        }

        mListContract = mOrder.getList_contract();
        if (ObjectUtils.isNotEmpty(mListContract)) {
            mTvOrderContract.setVisibility(View.VISIBLE);
            mTvOrderContract.setOnClickListener(this);
            // One contract shows its title, and more show a count, so three contracts read as
            // "3个".
            if (mListContract.size() == 1) {
                mTvOrderContract.setRightString(mListContract.get(0).getTitle());
            } else {
                mTvOrderContract.setRightString(mListContract.size() + "个");
            }
        } else {
            mTvOrderContract.setVisibility(View.GONE);
        }
    }

    public void getOrder() {
        OkGo.<CommonResponse<OrderModel>>get(Constants.ORDER_INFO)
                .params("id", mOrder.getId())
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<OrderModel>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<OrderModel>> response) {
                        super.onSuccess(response);
                        // Replacing mOrder means later edit, delete and client lookups use the
                        // server copy.
                        mOrder = response.body().data;
                        initData();
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<OrderModel>> response) {
                        // After an edit, getOrder runs again but this branch is skipped, so only
                        // the network reply redraws the screen.
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }
                });
    }

    @Override
    protected void actionClick() {
        // The popup is anchored to the action button and shifted 6dp horizontally without dimming
        // the background. Each entry checks its own permission flag before acting.
        new XPopup.Builder(this)
                .atView(mLlAction)
                .hasShadowBg(false) //背景不变暗
                .offsetX(XPopupUtils.dp2px(this, 6))
                .asCustom(new CustomAttachPopup(this, new CustomAttachPopup.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_edit:
                                // Edit needs s_edit equal to 1 and delete needs s_delete equal to
                                // 1; a null actionCodeModel blocks both.
                                if(actionCodeModel == null || actionCodeModel.getSales_order().getS_edit() != 1){
                                    showNoPDialog();
                                    return;
                                }
                                editOrder();
                                break;
                            case R.id.tv_del:
                                if(actionCodeModel == null || actionCodeModel.getSales_order().getS_delete() != 1){
                                    showNoPDialog();
                                    return;
                                }
                                delOrder();
                                break;
                        }
                    }
                }))
                .show();
    }

    private void editOrder() {
        Intent intent = new Intent(this, EditOrderActivity.class);
        intent.putExtra(ORDER, mOrder);
        // onActivityResult matches request code 1 together with result code 100 to reload the
        // order.
        startActivityForResult(intent, 1);
    }

    private void delOrder() {
        OkGo.<CommonResponse<String>>get(Constants.ORDER_DEL)
                .params("id", mOrder.getId())
                .execute(new JsonCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(ShowOrderActivity.this, response.body().msg);
                        // The toast is shown first, and then the inherited delayFinish closes the
                        // screen.
                        delayFinish();
                    }
                });
    }

    private void getCustom() {
        // Fetches the full client record by custom_id and opens ClientActivity with it under
        // "custom".
        OkGo.<CommonResponse<CallGroupItem>>get(Constants.CLIENT_GET_INFO)
                .params("client_id", mOrder.getCustom_id())
                .execute(new JsonCallback<CommonResponse<CallGroupItem>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                        super.onSuccess(response);
                        CallGroupItem callModel = response.body().data;
                        Intent intent = new Intent(ShowOrderActivity.this, ClientActivity.class);
                        intent.putExtra("custom", callModel);
                        startActivity(intent);
                    }
                });
    }

    private void showContract() {
        // Only reachable when the contract row is visible, which needs a non-empty list, so the
        // size is at least 1 here.
        if (mListContract.size() == 1) {
            ShowContractActivity.runActivity(this, mListContract.get(0));
        } else {
            String[] items = new String[mListContract.size()];
            for (int i = 0; i < mListContract.size(); i++) {
                // Titles are wrapped in 《》 marks, and the dialog index "which" maps straight back
                // to mListContract.
                items[i] = "《" + mListContract.get(i).getTitle() + "》";
            }
            new AlertDialog.Builder(this)
                    .setTitle("查看合同")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShowContractActivity.runActivity(ShowOrderActivity.this, mListContract.get(which));
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first so the base class keeps its handling, and then the two detail
        // rows are routed by id.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.stv_client:
                getCustom();
                break;
            case R.id.stv_contract:
                showContract();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the edit screen without result 100, keeps the order
        // currently shown.
        if (requestCode == 1 && resultCode == 100) {
            getOrder();
        }
    }
}
