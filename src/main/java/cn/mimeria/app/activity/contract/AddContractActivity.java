/*
 * Screen for creating a contract: the user picks a client, then one of that client's orders, fills
 * in title, number, start and end times and a remark, and may attach pictures through the
 * inherited image picker. Client and order come back through onActivityResult into mCustomId and
 * mOrderId, and picking a different client clears the order. Saving validates the fields and posts
 * them to CONTRACT_ADD. If pictures were selected, their upload starts keyed by the new contract
 * id, progress arrives as UploadEvents on the main thread, and the screen closes once no tracked
 * upload is still at 0.
 */
package cn.mimeria.app.activity.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.order.ImagePickerActivity;
import cn.mimeria.app.activity.order.SelectClientActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.models.OrderModel;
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

public class AddContractActivity extends ImagePickerActivity implements View.OnClickListener {

    private final String TAG = AddContractActivity.class.getSimpleName();

    private TextView mTvOrderCustom;
    private TextView mTvOrderNum;
    private EditText mEditContractTitle;
    private EditText mEditContractNum;
    private TextView mTvContractStart;
    private TextView mTvContractEnd;
    private EditText mEditContractRemark;

    /**
     * Both ids stay 0 until the user picks a client and an order; checkFields and the order button
     * read 0 as nothing chosen yet.
     */
    private int mOrderId; //订单id
    private int mCustomId; //客户id

    private CustomDatePicker mDatePicker;

    /**
     * item may be null, as it is from the contract list; setCustom then ignores it and no client
     * is preset.
     */
    public static void runActivity(Context context, CallGroupItem item) {
        Intent intent = new Intent(context, AddContractActivity.class);
        intent.putExtra("custom", item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contract);
        // Views are looked up before setCustom runs, because setCustom writes the client name into
        // them; the EventBus registration has to exist before any upload event can arrive.
        initView();
        registerEventBus();
        setCustom((CallGroupItem) getIntent().getSerializableExtra("custom"));
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(getString(R.string.title_add_contract));

        mTvOrderCustom = findViewById(R.id.tv_order_client);
        mTvOrderNum = findViewById(R.id.tv_order_num);
        mEditContractTitle = findViewById(R.id.edit_contract_title);
        mEditContractNum = findViewById(R.id.edit_contract_num);
        mTvContractStart = findViewById(R.id.tv_contract_start);
        mTvContractEnd = findViewById(R.id.tv_contract_end);
        mEditContractRemark = findViewById(R.id.edit_contract_remark);

        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.rl_select_client).setOnClickListener(this);
        findViewById(R.id.rl_select_order).setOnClickListener(this);

        findViewById(R.id.rl_contract_start).setOnClickListener(this);
        findViewById(R.id.rl_contract_end).setOnClickListener(this);
    }

    /**
     * Opens a fresh date-time picker on each call and writes the chosen value as text straight
     * into tv, which is where checkFields and addContract later read the start and end values
     * from.
     */
    private void selectDate(String title, final TextView tv) {
        String pattern = DateUtils.YYYY_MM_DD_HH_MM;
        // The picker opens on the value already shown, or on the current time if the field is
        // still empty.
        String now = TextUtils.isEmpty(tv.getText()) ?
                DateUtils.dateToString(new Date(), pattern) :  tv.getText().toString();
        // The selectable range runs from five years before now to two years after now.
        String startDate = DateUtils.dateToString(
                DateUtils.addInteger(new Date(), Calendar.YEAR, -5), pattern);
        String endDate = DateUtils.dateToString(
                DateUtils.addInteger(new Date(), Calendar.YEAR, 2), pattern);
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                tv.setText(time);
            }
        }, startDate, endDate);
        mDatePicker.setIsLoop(false); // 不允许循环滚动
        mDatePicker.setTitle(title);
        mDatePicker.show(now);
    }

    /**
     * Checks run in order and stop at the first gap, showing one toast for it; contract number and
     * remark are optional and never checked.
     */
    private boolean checkFields() {
        if (mCustomId == 0) {
            ToastUtils.showShort(AddContractActivity.this, getString(R.string.label_select_client));
            return false;
        }
        if (mOrderId == 0) {
            ToastUtils.showShort(AddContractActivity.this, getString(R.string.label_select_order));
            return false;
        }
        if (TextUtils.isEmpty(mEditContractTitle.getText().toString())) {
            ToastUtils.showShort(AddContractActivity.this, getString(R.string.hint_contract_title));
            return false;
        }
        if (TextUtils.isEmpty(mTvContractStart.getText().toString())) {
            ToastUtils.showShort(AddContractActivity.this, getString(R.string.label_start_date));
            return false;
        }
        if (TextUtils.isEmpty(mTvContractEnd.getText().toString())) {
            ToastUtils.showShort(AddContractActivity.this, getString(R.string.label_end_date));
            return false;
        }
        return true;
    }

    private void setCustom(CallGroupItem custom) {
        if (custom != null) {
            // An order belongs to one client, so switching to a different client drops the chosen
            // order; reselecting the same client keeps it.
            if (custom.getId() != mCustomId) {
                mOrderId = 0;
                mTvOrderNum.setText("");
            }
            mCustomId = custom.getId();
            String customName = custom.getName();
            // Clients without a name are shown by their number instead.
            if (TextUtils.isEmpty(customName)) {
                customName = custom.getNumber();
            }
            mTvOrderCustom.setText(customName);
        }
    }

    private void addContract() {
        if (checkFields()) {
            loading("正在保存...");
            // Start and end are sent as the displayed text in the YYYY_MM_DD_HH_MM pattern, not as
            // timestamps; the loading dialog stays up until the request fails or the save
            // completes.
            PostRequest request = OkGo.<CommonResponse<ContractModel>>post(Constants.CONTRACT_ADD)
                    .params("custom_id", mCustomId)
                    .params("order_id", mOrderId)
                    .params("title", mEditContractTitle.getText().toString())
                    .params("num", mEditContractNum.getText().toString())
                    .params("start_date", mTvContractStart.getText().toString())
                    .params("end_date", mTvContractEnd.getText().toString())
                    .params("remark", mEditContractRemark.getText().toString());
            request.execute(new JsonCallback<CommonResponse<ContractModel>>(this) {
                @Override
                public void onSuccess(Response<CommonResponse<ContractModel>> response) {
                    super.onSuccess(response);
                    // With pictures selected the contract already exists on the server but the
                    // screen stays open: uploads start here and completion is decided in
                    // receiveUploadState.
                    if (ObjectUtils.isNotEmpty(selImageList)) {
                        ContractModel data = response.body().data;
                        // A fresh map for each save; the form entry holds the new contract id, and
                        // uploads add their own entries through receiveUploadState.
                        mapState = new HashMap<>();
                        mapState.put("form", data.getId());
                        uploadFile();
                    } else {
                        // Without pictures the save is complete, so the server message is shown
                        // and the screen closes.
                        dismissLoading();
                        ToastUtils.showShort(AddContractActivity.this, response.body().msg);
                        delayFinish();
                    }
                }

                @Override
                public void onError(Response<CommonResponse<ContractModel>> response) {
                    // The loading dialog is dismissed before the base callback handles the error.
                    dismissLoading();
                    super.onError(response);
                }
            });
        }
    }

    /**
     * Called once per upload state change. Each event's value is stored under its key, and a value
     * of 1 also links that key to the contract via CONTRACT_ADD_PIC. The screen finishes only when
     * no stored value is 0, the form entry included: for example {form: 57, a: 1, b: 0} keeps
     * waiting, and b turning 1 completes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUploadState(UploadEvent event) {
        mapState.put(event.getKey(), event.getData());
        if (event.getData() == 1) {
            addPic(Constants.CONTRACT_ADD_PIC, event.getKey());
        }
        boolean isfinish = true;
        for (Integer i : mapState.values()) {
            if (i == 0) {
                isfinish = false;
                break;
            }
        }
        if (isfinish) {
            dismissLoading();
            ToastUtils.showShort(AddContractActivity.this, "添加成功");
            delayFinish();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                addContract();
                break;
            case R.id.rl_select_client:
                intent.setClass(this, SelectClientActivity.class);
                intent.putExtra("filter", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_select_order:
                // The order list is filtered by client id, so a client must be chosen first.
                if (mCustomId == 0) {
                    ToastUtils.showShort(AddContractActivity.this, getString(R.string.label_select_client));
                    break;
                }
                intent.setClass(this, SelectOrderActivity.class);
                intent.putExtra("custom_id", mCustomId);
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_contract_start:
                selectDate(getString(R.string.label_start_date), mTvContractStart);
                break;
            case R.id.rl_contract_end:
                selectDate(getString(R.string.label_end_date), mTvContractEnd);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 and 2 match the client and order pickers started in onClick, and 100 is
        // the result they return on a selection; super runs first so the base class still gets
        // results for its own requests.
        if (requestCode == 1 && resultCode == 100) {
            //选择客户
            setCustom((CallGroupItem) data.getSerializableExtra("custom"));
        } else if (requestCode == 2 && resultCode == 100) {
            //选择订单
            OrderModel order = (OrderModel) data.getSerializableExtra("order");
            mOrderId = order.getId();
            String orderNum = order.getNum();
            mTvOrderNum.setText(orderNum);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Unregistering stops upload events from reaching this screen after it is destroyed.
        unregisterEventBus();
    }
}
