/*
 * Edits an existing payback or refund record received in the intent under the "payback" key,
 * prefilling the add-payback layout and posting the changed fields to the edit endpoint. Records
 * of type 1 are shown as paybacks and all other types as refunds, which changes the title and
 * labels; only type 2 must have a reason. Images are kept in two lists: remote ones built from the
 * record, which line up by index with mListKeys, and newly picked local ones. Both are merged into
 * selImageList for the adapter, remote images first. After the edit succeeds, any new images are
 * uploaded, and EventBus upload events fill mapState until no entry is still 0, at which point the
 * screen closes.
 */
package cn.mimeria.app.activity.payback;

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
import cn.mimeria.app.activity.mine.ImagePreviewActivity;
import cn.mimeria.app.activity.order.ImagePickerActivity;
import cn.mimeria.app.callback.DialogCallback;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.OrderModel;
import cn.mimeria.app.models.PaybackModel;
import cn.mimeria.app.utils.CashierInputFilter;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomDatePicker;

import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditPaybackActivity extends ImagePickerActivity implements View.OnClickListener {
    private final String TAG = EditPaybackActivity.class.getSimpleName();
    /**
     * Intent extra key under which the record to edit arrives.
     */
    private final String PAYBACK = "payback";
    private TextView mTvCustomName;
    private TextView mTvOrderNum;
    private EditText mEditRefundReason;
    private EditText mEditPaybackAmount;
    private TextView mTvPaybackDate;
    private TextView mTvPaybackWay;
    private EditText mEditPaybackRemark;
    private LinearLayout mLlRefundReason;
    /**
     * One-based index into mArrayWay; 0 means no way is chosen, and checkFields rejects that.
     */
    private int mWayId;

    private PaybackModel mPayback;
    /**
     * Server keys of the remote images, kept at the same indices as remoteImages so that one
     * removal can be applied to both lists; sent as JSON on save.
     */
    private List<String> mListKeys = new ArrayList<>();
    /**
     * Images that already belong to the record; they always occupy the first positions of
     * selImageList.
     */
    private ArrayList<ImageItem> remoteImages = new ArrayList<>();
    private TextView mTvLabelAmount;
    private TextView mTvLabelDate;
    private TextView mTvLabelWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-payback layout; initView hides the parts that do not apply when editing.
        setContentView(R.layout.activity_add_payback);
        initView();
        // initData must run after initView because it writes into the views found there.
        initData();
        // Registered here so that upload events raised after a save reach receiveUploadState.
        registerEventBus();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.title_edit_payback));
        // The client/order selector and the type row are hidden, and the read-only order info is
        // shown in their place.
        findViewById(R.id.ll_client_order).setVisibility(View.GONE);
        findViewById(R.id.ll_order_info).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_order).setBackgroundColor(getResources().getColor(R.color.colorPurple3));
        findViewById(R.id.rl_payback_type).setVisibility(View.GONE);
        mTvCustomName = findViewById(R.id.tv_client_name);
        mTvOrderNum = findViewById(R.id.tv_order_number);
        mEditRefundReason = findViewById(R.id.edit_refund_reason);
        mEditPaybackAmount = findViewById(R.id.edit_payback_amount);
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
        findViewById(R.id.rl_payback_date).setOnClickListener(this);
        findViewById(R.id.rl_payback_way).setOnClickListener(this);
    }

    private CustomDatePicker mDatePicker;
    private String[] mArrayWay;

    private void initData() {

        mArrayWay = getResources().getStringArray(R.array.arr_payback_way);
        mPayback = (PaybackModel) getIntent().getSerializableExtra(PAYBACK);
        if (ObjectUtils.isEmpty(mPayback)) {
            return;
        }
        // Seeded from the record, so saving without opening the way dialog keeps the stored way.
        mWayId = mPayback.getWay();
        setTitle(getString(mPayback.getType() == 1 ? R.string.title_edit_payback : R.string.title_edit_refund));
        OrderModel order = mPayback.getOrder();
        if (order != null) {
            mTvCustomName.setText(getString(R.string.label_client_name) + order.getCustom());
            mTvOrderNum.setText(getString(R.string.label_order) + order.getNum());
        }
        if (mPayback.getType() == 1) {
            mLlRefundReason.setVisibility(View.GONE);
            mTvLabelAmount.setText(getString(R.string.label_payback_amount));
            mTvLabelDate.setText(getString(R.string.label_payback_date));
            mTvLabelWay.setText(getString(R.string.label_payback_way));
        } else {
            mLlRefundReason.setVisibility(View.VISIBLE);
            mEditRefundReason.setText(mPayback.getReason());
            mTvLabelAmount.setText(getString(R.string.label_refund_amount));
            mTvLabelDate.setText(getString(R.string.label_refund_date));
            mTvLabelWay.setText(getString(R.string.label_refund_way));
        }
        mEditPaybackAmount.setText(mPayback.getAmount());
        // The record's date is in seconds and is multiplied into milliseconds, e.g. 1500000000
        // becomes 1500000000000; the long literal keeps the product from overflowing int.
        mTvPaybackDate.setText(DateUtils.timestampToString(mPayback.getDate() * 1000L, DateUtils.YYYY_MM_DD_HH_MM));
        // Ways are one-based, so a stored way of 1 shows mArrayWay[0].
        mTvPaybackWay.setText(mArrayWay[mPayback.getWay() - 1]);
        mEditPaybackRemark.setText(mPayback.getRemark());

        List<String> pics = mPayback.getPics();
        if (ObjectUtils.isNotEmpty(pics)) {
            // Keys are taken only when the record has pictures, and they pair with pics by index.
            mListKeys = mPayback.getKeys();
            for (String picPath : pics) {
                ImageItem item = new ImageItem();
                // Remote items keep their URL as path, which onItemClick later uses to tell them
                // apart from local files.
                item.mimeType = "image/jpeg";
                item.path = picPath;
                remoteImages.add(item);
            }
            // Adding the remote images first keeps adapter positions 0 to remoteImages.size()-1
            // remote, and the delete logic depends on that order.
            selImageList.addAll(remoteImages);
            mImagePickerAdapter.setImages(selImageList);
        }

    }

    /**
     * Opens a date-time picker limited to five years back and two years ahead. It starts at the
     * field's current text, or at now when the field is empty, and writes the chosen string back
     * into tv.
     */
    private void selectDate(String title, final TextView tv) {
        String format = DateUtils.YYYY_MM_DD_HH_MM;
        String defaultDate = TextUtils.isEmpty(tv.getText()) ? DateUtils.dateToString(new Date(), format) : tv.getText().toString();

        String minDate = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, -5), format);
        String maxDate = DateUtils.dateToString(DateUtils.addInteger(new Date(), Calendar.YEAR, +2), format);
        // 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv.setText(time);
            }
        }, minDate, maxDate);
        mDatePicker.setIsLoop(false); // 不允许循环滚动
        mDatePicker.setTitle(title);
        mDatePicker.show(defaultDate);
    }

    /**
     * Checks the fields in order and stops at the first failure, showing a toast that holds the
     * hint or the matching label text.
     */
    private boolean checkFields() {
        if (mPayback.getType() == 2 && TextUtils.isEmpty(mEditRefundReason.getText().toString())) {
            ToastUtils.showShort(this, getString(R.string.hint_refund_reason));
            return false;
        }
        if (TextUtils.isEmpty(mEditPaybackAmount.getText().toString())) {
            ToastUtils.showShort(this, mTvLabelAmount.getText().toString());
            return false;
        }
        if (TextUtils.isEmpty(mTvPaybackDate.getText().toString())) {
            ToastUtils.showShort(this, mTvLabelDate.getText().toString());
            return false;
        }
        // 0 is the value left when no way has been picked.
        if (mWayId == 0) {
            ToastUtils.showShort(this, mTvLabelWay.getText().toString());
            return false;
        }
        return true;
    }

    /**
     * Validates the form, then posts every editable field together with the keys of the remote
     * images still kept; reason is sent even for paybacks.
     */
    private void editPayback() {
        if (!checkFields()) {
            return;
        }
        loading("正在保存...");
        PostRequest request = OkGo.post(Constants.PAYBACK_EDIT)
                .params("id", mPayback.getId())
                .params("reason", mEditRefundReason.getText().toString())
                .params("amount", mEditPaybackAmount.getText().toString())
                .params("date", mTvPaybackDate.getText().toString())
                .params("way", mWayId)
                .params("remark", mEditPaybackRemark.getText().toString())
                .params("keys", new Gson().toJson(mListKeys));
        request.execute(new DialogCallback<CommonResponse<String>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<String>> response) {
                super.onSuccess(response);
                // images holds the newly picked local files. When there are any, the loading
                // dialog stays up and finishing waits for the upload events; otherwise the screen
                // closes after 100 ms.
                if (ObjectUtils.isNotEmpty(images)) {
                    // A fresh state map for this save, seeded with a "form" entry holding the
                    // record id before the uploads add their own entries.
                    mapState = new HashMap<>();
                    mapState.put("form", mPayback.getId());
                    uploadFile();
                } else {
                    dismissLoading();
                    ToastUtils.showShort(EditPaybackActivity.this, response.body().msg);
                    delayFinish(new Intent(), 100);
                }
            }

            @Override
            public void onError(Response<CommonResponse<String>> response) {
                // The loading dialog is closed before the base callback reports the error.
                dismissLoading();
                super.onError(response);
            }
        });
    }

    private void showSingleDialog() {
        AlertDialog.Builder singleDialog =
                new AlertDialog.Builder(this);
        singleDialog.setTitle(mTvLabelWay.getText().toString());
        // 第二个参数是默认选项，此处为当前选中的方式
        singleDialog.setSingleChoiceItems(mArrayWay, mWayId - 1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is zero-based, so picking the third item (which = 2) stores way 3.
                        mWayId = which + 1;
                        mTvPaybackWay.setText(mArrayWay[which]);
                        dialog.dismiss();
                    }
                });
        singleDialog.show();
    }

    @Override
    protected void updateSelImageList() {
        if (images != null) {
            selImageList.clear();
            selImageList.addAll(remoteImages);
            selImageList.addAll(images);
            mImagePickerAdapter.setImages(selImageList);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        //条目中存放了图片的控件和删除控件，引发的事件分开处理
        if (view.getId() == R.id.iv_pic) {
            // IMAGE_ITEM_ADD is the position value of the trailing add tile.
            if (position != IMAGE_ITEM_ADD) {  //点击图片，查看大图
                Intent intentPreview = new Intent(this, ImagePreviewActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivity(intentPreview);
            } else {//点击最后一个加号，调用选择器
                // Caps new picks so that remote plus local stays within maxImgCount, e.g. a limit
                // of 9 with 3 remote images allows 6 more.
                ImagePicker.getInstance().setSelectLimit(maxImgCount - remoteImages.size());
                ImagePicker.getInstance().setMultiMode(true);
                Intent intent = new Intent(this, ImageGridActivity.class);
                // Passes the current local picks to the grid picker.
                intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
                startActivityForResult(intent, REQUEST_CODE_SELECT);

            }
        } else if (view.getId() == R.id.iv_del) {
            //如果是网络图片
            ImageItem item = selImageList.get(position);
            // Images are told apart by their http/https prefix. A remote position indexes
            // remoteImages and mListKeys directly, while a local position is shifted past the
            // remote block, e.g. with 2 remote images position 3 removes images[1].
            if (item.path.startsWith("http:") || item.path.startsWith("https:")) {
                //网络图片
                remoteImages.remove(position);
                mListKeys.remove(position);
            } else {
                images.remove(position - remoteImages.size());
            }
            updateSelImageList();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUploadState(UploadEvent event) {
        // Stores the latest state reported for the uploaded file's key.
        mapState.put(event.getKey(), event.getData());

        // A state of 1 attaches the uploaded key to the record through addPic with the payback
        // add-pic endpoint.
        if (event.getData()==1){
            addPic(Constants.PAYBACK_ADD_PIC, event.getKey());
        }

        // Finishes only when no entry in mapState is still 0; any other value counts as done.
        boolean allDone = true;
        for (Integer val : mapState.values()) {
            if (val == 0) {
                allDone = false;
                break;
            }
        }
        if (allDone) {
            dismissLoading();
            ToastUtils.showShort(this, "修改成功");
            delayFinish(new Intent(), 100);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                editPayback();
                break;
            case R.id.rl_payback_date:
                selectDate(mTvLabelDate.getText().toString(), mTvPaybackDate);
                break;
            case R.id.rl_payback_way:
                showSingleDialog();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open loading dialog and stops event delivery to this destroyed screen.
        dismissLoading();
        unregisterEventBus();
    }
}
