/*
 * Screen for recording a payback or refund against one client order. The client comes from the
 * launch intent or from SelectClientActivity, and the order from SelectOrderActivity, which needs
 * a client first. Type and way are picked from single-choice dialogs and kept as 1-based ids, and
 * the date comes from a picker. Saving validates the fields and posts the form. If images were
 * picked, the new record id is put in mapState and uploads start; UploadEvent messages then update
 * mapState until no entry is 0, and only then does the screen close.
 */
package cn.mimeria.app.activity.payback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.contract.SelectOrderActivity;
import cn.mimeria.app.activity.order.ImagePickerActivity;
import cn.mimeria.app.activity.order.SelectClientActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.models.PaybackModel;
import cn.mimeria.app.utils.CashierInputFilter;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomDatePicker;

import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加回款的界面
 */
public class AddPaybackActivity extends ImagePickerActivity implements View.OnClickListener {
    private final String TAG = AddPaybackActivity.class.getSimpleName();
    /**
     * Selected client id; 0 means none, which blocks saving and opening the order list.
     */
    private int mCustomId;
    /**
     * Selected order id; 0 means none, and it is reset whenever a different client is chosen.
     */
    private int mOrderId;
    private TextView mTvOrderCustom, mTvOrderNum;
    private TextView mTvPaybackType, mTvPaybackDate, mTvPaybackWay;
    private EditText mEditRefundReason, mEditPaybackAmount, mEditPaybackRemark;
    private LinearLayout mLlRefundReason;
    /**
     * 1-based index into mArrayType; 1 shows the payback labels, any other value shows the refund
     * labels and reason row, and 2 makes the reason mandatory.
     */
    private int mTypeId = 1;
    /**
     * 1-based index into mArrayWay; starting at 1 preselects the first entry in the dialog.
     */
    private int mWayId = 1;
    private String[] mArrayType;
    private String[] mArrayWay;
    private CustomDatePicker mDatePicker;
    private TextView mTvLabelAmount, mTvLabelDate, mTvLabelWay;

    /**
     * The item is stored under "custom", the key onCreate reads back.
     */
    public static void runActivity(Context context, CallGroupItem group) {
        Intent intent = new Intent(context, AddPaybackActivity.class);
        intent.putExtra("custom", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payback);
        initView();
        // Registration lets receiveUploadState get UploadEvent messages; onDestroy unregisters it.
        registerEventBus();

        // Null when started without the extra; setCustom then leaves the client unset.
        CallGroupItem custom = (CallGroupItem) getIntent().getSerializableExtra("custom");
        setCustom(custom);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.title_add_payback));
        mTvOrderCustom = findViewById(R.id.tv_order_client);
        mTvOrderNum = findViewById(R.id.tv_order_num);
        mTvPaybackType = findViewById(R.id.tv_payback_type);
        mEditRefundReason = findViewById(R.id.edit_refund_reason);
        mEditPaybackAmount = findViewById(R.id.edit_payback_amount);
        // The amount text passes through CashierInputFilter and is later sent unchanged as the
        // "amount" parameter.
        mEditPaybackAmount.setFilters(new InputFilter[]{new CashierInputFilter()});
        mTvPaybackDate = findViewById(R.id.tv_payback_date);
        mTvPaybackWay = findViewById(R.id.tv_payback_way);
        mEditPaybackRemark = findViewById(R.id.edit_payback_remark);
        mTvLabelAmount = findViewById(R.id.tv_label_payback_amount);
        mTvLabelDate = findViewById(R.id.tv_label_payback_date);
        mTvLabelWay = findViewById(R.id.tv_label_payback_way);
        mLlRefundReason = findViewById(R.id.ll_refund_reason);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.rl_select_client).setOnClickListener(this);
        findViewById(R.id.rl_select_order).setOnClickListener(this);
        findViewById(R.id.rl_payback_type).setOnClickListener(this);
        findViewById(R.id.rl_payback_date).setOnClickListener(this);
        findViewById(R.id.rl_payback_way).setOnClickListener(this);
        // Both arrays are indexed by id minus one, matching mTypeId and mWayId.
        mArrayType = getResources().getStringArray(R.array.arr_payback_type);
        mArrayWay = getResources().getStringArray(R.array.arr_payback_way);
    }

    private void selectDate(String title, final TextView tv) {
        String format = DateUtils.YYYY_MM_DD_HH_MM;
        // Reopening the picker starts from the date already in the field, otherwise from the
        // current time.
        String now = TextUtils.isEmpty(tv.getText()) ? DateUtils.dateToString(new Date(), format) : tv.getText().toString();
        // The selectable range runs from five years before now to two years after, in the same
        // format as the field text.
        String min = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, -5), format);
        String max = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, 2), format);
        // A new picker is built on each call, and its result is written straight into the given
        // view.
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv.setText(time);
            }
        }, min, max);
        mDatePicker.setIsLoop(false);
        mDatePicker.setTitle(title);
        mDatePicker.show(now);
    }

    /**
     * 检查提交信息是否为空
     */
    private boolean checkFields() {
        // Checks run in form order, and the first failure shows its toast and stops, so only one
        // message appears at a time.
        if (mCustomId == 0) {
            ToastUtils.showShort(this, getString(R.string.label_select_client));
            return false;
        }
        if (mOrderId == 0) {
            ToastUtils.showShort(this, getString(R.string.label_select_order));
            return false;
        }
        // A refund reason is required only for type 2; other types skip this check.
        if (mTypeId == 2 && TextUtils.isEmpty(mEditRefundReason.getText().toString())) {
            ToastUtils.showShort(this, getString(R.string.hint_refund_reason));
            return false;
        }
        if (TextUtils.isEmpty(mEditPaybackAmount.getText().toString())) {
            ToastUtils.showShort(this, getString(R.string.label_payback_amount));
            return false;
        }
        if (TextUtils.isEmpty(mTvPaybackDate.getText().toString())) {
            ToastUtils.showShort(this, getString(R.string.label_payback_date));
            return false;
        }
        if (mWayId == 0) {
            ToastUtils.showShort(this, getString(R.string.label_payback_way));
            return false;
        }
        return true;
    }

    private void setCustom(CallGroupItem custom) {
        if (custom != null) {
            // Compared before mCustomId is overwritten: a different client clears the order
            // because orders belong to a client, while re-picking the same client keeps it.
            if (custom.getId() != mCustomId) {
                mOrderId = 0;
                mTvOrderNum.setText("");
            }
            mCustomId = custom.getId();
            String name = custom.getName();
            // Falls back to the client's number when it has no name.
            if (TextUtils.isEmpty(name)) {
                name = custom.getNumber();
            }
            mTvOrderCustom.setText(name);
        }
    }

    /**
     * 保存回款信息
     */
    private void addPayback() {
        // The loading dialog is shown only after validation passes, so a failed check leaves the
        // screen interactive.
        if (checkFields()) {
            loading("正在保存...");
            // Every field is posted; the date is sent as the field text in the picker's format.
            PostRequest request = OkGo.post(Constants.PAYBACK_ADD)// 请求方式和请求url
                    .params("custom_id", mCustomId)// 这里需要上传的参数
                    .params("order_id", mOrderId)
                    .params("type", mTypeId)
                    .params("reason", mEditRefundReason.getText().toString())
                    .params("amount", mEditPaybackAmount.getText().toString())
                    .params("date", mTvPaybackDate.getText().toString())
                    .params("way", mWayId)
                    .params("remark", mEditPaybackRemark.getText().toString());
            request.execute(new JsonCallback<CommonResponse<PaybackModel>>(this) {
                @Override
                public void onSuccess(Response<CommonResponse<PaybackModel>> response) {
                    super.onSuccess(response);
                    // selImageList comes from ImagePickerActivity; when images exist, the loading
                    // dialog stays open until the uploads report back.
                    if (ObjectUtils.isNotEmpty(selImageList)) {
                        PaybackModel model = response.body().data;
                        // A fresh map per save keeps states from an earlier attempt out of the
                        // finish check.
                        mapState = new HashMap<>();
                        mapState.put("form", model.getId());
                        uploadFile();
                    } else {
                        // With no images, the save is complete as soon as the form succeeds.
                        dismissLoading();
                        ToastUtils.showShort(AddPaybackActivity.this, response.body().msg);
                        delayFinish();
                    }
                }

                @Override
                public void onError(Response<CommonResponse<PaybackModel>> response) {
                    // The dialog is dismissed before the parent's error handling runs.
                    dismissLoading();
                    super.onError(response);
                }
            });
        }
    }

    /**
     * 用于接收图片上传的回调
     *
     * @param event 更新状态对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUploadState(UploadEvent event) {
        // Records this key's upload state; a value of 1 also attaches the uploaded image to the
        // saved record through PAYBACK_ADD_PIC.
        mapState.put(event.getKey(), event.getData());
        if (event.getData() == 1) {
            // 获取当前刚刚上传旧的图片id, 提交保存
            addPic(Constants.PAYBACK_ADD_PIC, event.getKey());
        }
        // The screen finishes once no entry in mapState is 0; any other value counts as settled,
        // so one pending upload holds it open.
        boolean isFinish = true;
        // 当前是否全部上传完毕
        for (int result : mapState.values()) {
            if (result == 0) {
                isFinish = false;
                break;
            }
        }
        if (isFinish) {
            dismissLoading();
            ToastUtils.showShort(this, "添加成功");
            delayFinish();
        }
    }

    /**
     * 展示单选的菜单
     */
    private void showSingleDialog(String title, final int from) {
        // from selects the list: 1 is type and anything else is way.
        final String[] data = from == 1 ? mArrayType : mArrayWay;
        // Ids are 1-based and the dialog index is 0-based, so for example mWayId 3 checks the
        // third entry.
        int id = from == 1 ? mTypeId : mWayId;
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(data, id-1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The choice is applied before the dialog closes.
                        singleItemClick(from, which);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 单选条目的点击事件
     *
     * @param from  区分, 1, 2
     * @param which 选择下标
     */
    private void singleItemClick(int from, int which) {
        switch (from) {
            case 1:
                // Converts the tapped index to a 1-based id; tapping index 1 gives mTypeId 2, a
                // refund.
                mTypeId = which + 1;
                mTvPaybackType.setText(mArrayType[which]);
                // Labels and reason visibility follow the new type right away.
                switchTypeText();
                break;
            case 2:
                mWayId = which + 1;
                mTvPaybackWay.setText(mArrayWay[which]);
                break;
        }
    }

    /**
     * 点击不同的回款形式, 文字显示
     */
    private void switchTypeText() {
        // Only type 1 hides the reason row; the hidden field keeps its text.
        if (mTypeId == 1) {
            mLlRefundReason.setVisibility(View.GONE);
            mTvLabelAmount.setText(getString(R.string.label_payback_amount));
            mTvLabelDate.setText(getString(R.string.label_payback_date));
            mTvLabelWay.setText(getString(R.string.label_payback_way));
        } else {
            mLlRefundReason.setVisibility(View.VISIBLE);
            mTvLabelAmount.setText(getString(R.string.label_refund_amount));
            mTvLabelDate.setText(getString(R.string.label_refund_date));
            mTvLabelWay.setText(getString(R.string.label_refund_way));
        }
    }

    @Override
    public void onClick(View view) {
        // One intent is shared and filled only by the branches that start another screen.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                addPayback();
                break;
            case R.id.rl_select_client:
                intent.setClass(this, SelectClientActivity.class);
                // Request code 1 is matched in onActivityResult to read the chosen client.
                intent.putExtra("filter", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_select_order:
                // The order list is filtered by client id, so it cannot open without one.
                if (mCustomId == 0) {
                    ToastUtils.showShort(this, getString(R.string.label_select_client));
                    break;
                }
                intent.setClass(this, SelectOrderActivity.class);
                intent.putExtra("custom_id", mCustomId);
                // Request code 2 is matched in onActivityResult to read the chosen order.
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_payback_type:
                showSingleDialog(getString(R.string.label_payback_type), 1);
                break;
            case R.id.rl_payback_date:
                selectDate(getString(R.string.label_payback_date), mTvPaybackDate);
                break;
            case R.id.rl_payback_way:
                showSingleDialog(getString(R.string.label_payback_way), 2);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both pickers report a selection with result code 100; any other result leaves the
        // current choice unchanged.
        if (requestCode == 1 && resultCode == 100) {
            // setCustom also clears the order if this client differs from the previous one.
            CallGroupItem custom = (CallGroupItem) data.getSerializableExtra("custom");
            setCustom(custom);
        } else if (requestCode == 2 && resultCode == 100) {
            OrderModel order = (OrderModel) data.getSerializableExtra("order");
            // Stores the order id that addPayback posts as "order_id".
            mOrderId = order.getId();
            String orderNum = order.getNum();
            mTvOrderNum.setText(orderNum);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still showing and stops event delivery to this finished
        // screen.
        dismissLoading();
        unregisterEventBus();
    }
}
