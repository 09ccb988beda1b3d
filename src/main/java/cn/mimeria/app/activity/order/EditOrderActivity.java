/*
 * Edits an existing order's client, amount, date and remark. It reuses the add-order layout with
 * the add-contract link hidden. initData fills the fields from the order passed in the intent.
 * checkFields then gates a single edit request that sends the order id with the new values.
 * Picking a client goes through the same selection screen and reply codes as adding.
 */
package cn.mimeria.app.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.utils.CashierInputFilter;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomDatePicker;

import com.blankj.utilcode.util.ObjectUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.Calendar;
import java.util.Date;

public class EditOrderActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the add-order layout; only the order fields are wired here, so its contract and
        // image parts stay unused.
        setContentView(R.layout.activity_add_order);
        initView();
        initData();
    }

    private final String TAG = EditOrderActivity.class.getSimpleName();
    private TextView mTvOrderCustom, mTvOrderDate;
    private EditText mEditOrderAmount, mEditOrderRemark;
    private CustomDatePicker mDatePicker;
    private int mCustomId;
    private OrderModel mOrder;
    /**
     * Intent extra key the caller must use to pass the OrderModel being edited.
     */
    public static final String ORDER = "order";

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.title_edit_order));
        mTvOrderCustom = findViewById(R.id.tv_order_client);
        mTvOrderDate = findViewById(R.id.tv_order_date);
        mEditOrderAmount = findViewById(R.id.edit_order_amount);
        mEditOrderAmount.setFilters(new InputFilter[]{new CashierInputFilter()});
        mEditOrderRemark = findViewById(R.id.edit_order_remark);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.rl_select_client).setOnClickListener(this);
        findViewById(R.id.rl_order_date).setOnClickListener(this);
        findViewById(R.id.tv_add_contract).setVisibility(View.GONE);//编辑不添加合同
    }

    /**
     * With no order in the intent it returns early, leaving the fields empty and mOrder null.
     */
    private void initData() {
        mOrder = (OrderModel) getIntent().getSerializableExtra(ORDER);
        if (ObjectUtils.isEmpty(mOrder)) {
            return;
        }
        mCustomId = mOrder.getCustom_id();
        mTvOrderCustom.setText(mOrder.getCustom());
        // The order date is in seconds; multiplying by 1000L gives milliseconds in long
        // arithmetic, so large values do not overflow int. Example: 90 seconds gives 90000 ms.
        mTvOrderDate.setText(DateUtils.timestampToString(mOrder.getDate() * 1000L, DateUtils.YYYY_MM_DD_HH_MM));
        mEditOrderAmount.setText(mOrder.getAmount());
        mEditOrderRemark.setText(mOrder.getRemark());
    }

    /**
     * Always edits the order date field; the picker opens at whatever text that field holds, which
     * initData fills from the order.
     */
    private void selectDate(String label) {
        String time_fmt = DateUtils.YYYY_MM_DD_HH_MM;
        String current;
        current = mTvOrderDate.getText().toString();
        String startDate = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, -5), time_fmt);
        String endDate = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, 2), time_fmt);
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                mTvOrderDate.setText(time);
            }
        }, startDate, endDate);
        mDatePicker.setIsLoop(false);
        mDatePicker.setTitle(label);
        mDatePicker.show(current);
    }

    /**
     * Same client, amount and date checks as adding, with no contract checks because contracts are
     * not edited here.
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
        return true;
    }

    /**
     * Sends the original order id with the current field values. The callback shows the server
     * message and closes the screen through delayFinish with an empty Intent and 100.
     */
    private void editOrder() {
        if (checkFields()) {
            OkGo.<CommonResponse<String>>post(Constants.ORDER_EDIT)
                    .params("id", mOrder.getId())
                    .params("custom_id", mCustomId)
                    .params("amount", mEditOrderAmount.getText().toString())
                    .params("date", mTvOrderDate.getText().toString())
                    .params("remark", mEditOrderRemark.getText().toString())
                    .execute(new DialogCallback<CommonResponse<String>>(this) {
                        @Override
                        public void onSuccess(Response<CommonResponse<String>> response) {
                            super.onSuccess(response);
                            ToastUtils.showShort(EditOrderActivity.this, response.body().msg);
                            Intent intent = new Intent();
                            delayFinish(intent, 100);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                editOrder();
                break;
            case R.id.rl_select_client:
                Intent intent = new Intent(this, SelectClientActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_order_date:
                selectDate(getString(R.string.label_order_date));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same client reply as when adding: the client id is stored and the name shown, falling
        // back to the number when the name is empty.
        if (requestCode == 1 && resultCode == 100) {
            CallGroupItem item = (CallGroupItem) data.getSerializableExtra("custom");
            mCustomId = item.getId();
            String clientName = item.getName();
            if (TextUtils.isEmpty(clientName)) {
                clientName = item.getNumber();
            }
            mTvOrderCustom.setText(clientName);
        }
    }
}
