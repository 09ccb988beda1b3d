/*
 * Lets the user create an order for a client, optionally with a contract and attached images.
 * Client, date and field values are collected through dialogs and a client-selection screen,
 * checked by checkFields, then posted in one request. If images were picked, the id returned by
 * the server seeds the shared mapState. The inherited upload flow then sends each image, and
 * upload events posted through EventBus are tallied in receiveUploadState. The screen closes once
 * every upload has reported. Without images it closes right after the save succeeds.
 */
package cn.mimeria.app.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.utils.CashierInputFilter;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomDatePicker;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddOrderActivity extends ImagePickerActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_order);
        // initView must run before setCustom, because setCustom writes into mTvOrderCustom, which
        // initView looks up; super.initView also builds the image grid from this layout.
        initView();
        registerEventBus();
        // The extra may be absent when the screen is opened without a preselected client;
        // setCustom then does nothing and mCustomId stays 0.
        CallGroupItem callGroupItem = (CallGroupItem) getIntent().getSerializableExtra("custom");
        setCustom(callGroupItem);
    }

    private final String TAG = AddOrderActivity.class.getSimpleName();
    private TextView mTvOrderCustom, mTvOrderDate,mTvAddContract,mTvDelContract,mTvContractStart,mTvContractEnd;
    private EditText mEditOrderAmount,mEditOrderRemark,mEditContractTitle,mEditContractNum,mEditContractRemark;
    private CustomDatePicker customDatePicker;
    /**
     * Zero means no client has been chosen; checkFields rejects the save in that state.
     */
    private int mCustomId;
    /**
     * Built only by checkFields while the contract form is visible, and cleared when the form is
     * hidden; it is sent as JSON, so with no contract it serializes as null.
     */
    private ContractModel mContract;
    private LinearLayout mLlContractForm;

    /**
     * Launches this screen with the client passed under the same "custom" key that onCreate and
     * onActivityResult read.
     */
    public static void runActivity(Context context, CallGroupItem callGroupItem) {
        Intent intent = new Intent(context, AddOrderActivity.class);
        intent.putExtra("custom", callGroupItem);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.title_add_order));
        mTvOrderCustom = findViewById(R.id.tv_order_client);
        mTvOrderDate = findViewById(R.id.tv_order_date);
        mEditOrderAmount = findViewById(R.id.edit_order_amount);
        mEditOrderAmount.setFilters(new InputFilter[]{new CashierInputFilter()});
        mEditOrderRemark = findViewById(R.id.edit_order_remark);
        mTvAddContract = findViewById(R.id.tv_add_contract);
        mTvAddContract.setOnClickListener(this);
        mLlContractForm = findViewById(R.id.ll_contract_form);
        mTvDelContract = findViewById(R.id.tv_del_contract);
        mTvDelContract.setOnClickListener(this);
        mEditContractTitle = findViewById(R.id.edit_contract_title);
        mEditContractNum = findViewById(R.id.edit_contract_num);
        mTvContractStart = findViewById(R.id.tv_contract_start);
        mTvContractEnd = findViewById(R.id.tv_contract_end);
        mEditContractRemark = findViewById(R.id.edit_contract_remark);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.rl_select_client).setOnClickListener(this);
        findViewById(R.id.rl_order_date).setOnClickListener(this);
        findViewById(R.id.rl_contract_start).setOnClickListener(this);
        findViewById(R.id.rl_contract_end).setOnClickListener(this);
    }

    /**
     * Opens a date-time picker titled with label and writes the chosen value back into tv as text,
     * so the TextView itself holds the form value that checkFields and addOrder read.
     */
    private void selectDate(String label, final TextView tv) {
        String time_fmt = DateUtils.YYYY_MM_DD_HH_MM;
        String current;
        // An empty field starts the picker at the current time; otherwise it reopens at the value
        // shown.
        if (TextUtils.isEmpty(tv.getText())) {
            current = DateUtils.dateToString(new Date(), time_fmt);
        } else {
            current = tv.getText().toString();
        }
        // Selectable range runs from five years before now to two years after now, both formatted
        // with the same pattern as the displayed value.
        String startDate = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, -5), time_fmt);
        String endDate = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, 2), time_fmt);
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv.setText(time);
            }
        }, startDate, endDate);
        customDatePicker.setIsLoop(false);
        customDatePicker.setTitle(label);
        customDatePicker.show(current);
    }

    /**
     * Returns false at the first missing required field after showing a toast naming it. Contract
     * title, start and end are required only while the contract form is visible. Contract number
     * and remark may be empty.
     */
    private boolean checkFields() {
        if (mCustomId == 0) {
            ToastUtils.showShort(this, getString(R.string.label_select_client));
            return false;
        }
        if (TextUtils.isEmpty(mEditOrderAmount.getText().toString())) {
            ToastUtils.showShort(this, getString(R.string.hint_order_amount));
            return false;
        }
        if (TextUtils.isEmpty(mTvOrderDate.getText().toString())) {
            ToastUtils.showShort(this, getString(R.string.label_order_date));
            return false;
        }
        if (mLlContractForm.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(mEditContractTitle.getText().toString())) {
                ToastUtils.showShort(this, getString(R.string.hint_contract_title));
                return false;
            }
            if (TextUtils.isEmpty(mTvContractStart.getText().toString())) {
                ToastUtils.showShort(this, getString(R.string.label_start_date));
                return false;
            }
            if (TextUtils.isEmpty(mTvContractEnd.getText().toString())) {
                ToastUtils.showShort(this, getString(R.string.label_end_date));
                return false;
            }
            // A fresh model is built on every successful check, so edits made after a failed save
            // are picked up on the next attempt.
            mContract = new ContractModel();
            mContract.setTitle(mEditContractTitle.getText().toString());
            mContract.setNum(mEditContractNum.getText().toString());
            mContract.setStart_format(mTvContractStart.getText().toString());
            mContract.setEnd_format(mTvContractEnd.getText().toString());
            mContract.setRemark(mEditContractRemark.getText().toString());
        }
        return true;
    }

    /**
     * Swaps the add link for the form and delete link; hiding the form also drops any contract
     * built earlier so it is not sent.
     */
    private void showContractForm(boolean isShow) {
        mTvAddContract.setVisibility(isShow ? View.GONE : View.VISIBLE);
        mLlContractForm.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mTvDelContract.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (!isShow) mContract = null;
    }

    /**
     * A null item leaves the current selection untouched. When the client has no name, its number
     * is shown instead.
     */
    private void setCustom(CallGroupItem item) {
        if (item != null) {
            mCustomId = item.getId();
            String clientName = item.getName();
            if (TextUtils.isEmpty(clientName)) {
                clientName = item.getNumber();
            }
            mTvOrderCustom.setText(clientName);
        }
    }

    /**
     * Posts the order and any contract. Keeps the loading dialog up through the later image
     * uploads; it is dismissed on error, on the no-image success path, or in receiveUploadState.
     */
    private void addOrder() {
        if (checkFields()) {
            loading("正在保存...");
            OkGo.<CommonResponse<ContractModel>>post(Constants.ORDER_ADD)
                    .params("custom_id", mCustomId)
                    .params("amount", mEditOrderAmount.getText().toString())
                    .params("date", mTvOrderDate.getText().toString())
                    .params("remark", mEditOrderRemark.getText().toString())
                    .params("contract", new Gson().toJson(mContract))
                    .execute(new JsonCallback<CommonResponse<ContractModel>>(this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<ContractModel>> response) {
                            super.onSuccess(response);
                            // With images selected, the new record id is stored under "form";
                            // uploadFile uses it as the key prefix and addPic sends it as the
                            // record id.
                            if(ObjectUtils.isNotEmpty(selImageList)){
                                ContractModel data = response.body().data;
                                // A new map per save so keys from an earlier attempt cannot hold
                                // completion back.
                                mapState = new HashMap<>();
                                mapState.put("form", data.getId());
                                uploadFile();
                            }else{
                                // No images: nothing more to wait for, so the screen shows the
                                // server message and closes.
                                dismissLoading();
                                ToastUtils.showShort(AddOrderActivity.this, response.body().msg);
                                delayFinish();
                            }
                        }

                        @Override
                        public void onError(Response<CommonResponse<ContractModel>> response) {
                            // The loading dialog is dismissed before the base error handling runs.
                            dismissLoading();
                            super.onError(response);
                        }
                    });
        }
    }

    /**
     * Called on the main thread for each upload result. It records the result under its key,
     * registers successful uploads with the server, and finishes once no entry is still 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUploadState(UploadEvent event) {
        mapState.put(event.getKey(), event.getData());
        boolean iscomplete = true;
        // Only a value of 1 triggers addPic with the uploaded key; any other non-zero value still
        // counts as finished in the loop below.
        if (event.getData() == 1) {//上传成功
            addPic(Constants.CONTRACT_ADD_PIC, event.getKey());
        }
        // Any entry still at 0 is a pending upload. Example: {form: 42, a: 1, b: 0} keeps waiting,
        // and when b reports, the screen closes.
        for (Integer state : mapState.values()) {
            if (state == 0) {
                iscomplete = false;
                break;
            }
        }
        if (iscomplete) {
            dismissLoading();
            ToastUtils.showShort(AddOrderActivity.this, "添加成功");
            delayFinish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                addOrder();
                break;
            case R.id.rl_select_client:
                Intent intent = new Intent(this, SelectClientActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_order_date:
                selectDate(getString(R.string.label_order_date), mTvOrderDate);
                break;
            case R.id.tv_add_contract:
                showContractForm(true);
                break;
            case R.id.tv_del_contract:
                showContractForm(false);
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
        // Request code 1 with result 100 is the client-selection reply; super runs first so image
        // picker results are handled by the base class.
        if (requestCode == 1 && resultCode == 100) {
            CallGroupItem item = (CallGroupItem) data.getSerializableExtra("custom");
            setCustom(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and unregisters, so no dialog or event subscriber outlives
        // the screen.
        dismissLoading();
        unregisterEventBus();
    }


}
