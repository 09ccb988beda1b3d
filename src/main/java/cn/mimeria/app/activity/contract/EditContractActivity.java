/*
 * Screen for editing an existing contract passed in under the contract extra. It reuses the
 * add-contract layout but hides the client and order pickers and shows the contract's client and
 * order as fixed text. initData fills the fields and places the contract's existing remote
 * pictures first in the image list, with their keys in mListKeys. Saving posts the edited fields
 * plus the keys of the remote pictures still kept to CONTRACT_EDIT. It then uploads any newly
 * picked local images and links each to the contract as it finishes, closing the screen when none
 * is still pending.
 */
package cn.mimeria.app.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.mine.ImagePreviewActivity;
import cn.mimeria.app.activity.order.ImagePickerActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.models.OrderModel;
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

public class EditContractActivity extends ImagePickerActivity implements View.OnClickListener {

    private final String TAG = EditContractActivity.class.getSimpleName();
    private final String CONTRACT = "contract";

    private EditText mEditContractTitle;
    private EditText mEditContractNum;
    private TextView mTvContractStart;
    private TextView mTvContractEnd;
    private EditText mEditContractRemark;
    private TextView mTvCustomName;
    private TextView mTvOrderNum;

    private CustomDatePicker mDatePicker;
    private ContractModel mContract;
    /**
     * Pictures already on the server, placed ahead of local picks in selImageList; entries are
     * removed from mListKeys at the same index, so the two stay parallel.
     */
    private ArrayList<ImageItem> remoteImages; //远程图片列表
    private List<String> mListKeys; //远程图片key值

    /**
     * Both lists exist before onCreate, so initData and the delete path can use them even when the
     * contract has no pictures.
     */
    public EditContractActivity() {
        mListKeys = new ArrayList<>();
        remoteImages = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contract);
        // initData needs the views from initView; if the contract extra is absent it returns early
        // and leaves the form empty.
        initView();
        initData();
        registerEventBus();
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(getString(R.string.title_edit_contract));
        findViewById(R.id.ll_client_order).setVisibility(View.GONE);
        findViewById(R.id.ll_order_info).setVisibility(View.VISIBLE);

        mTvCustomName = findViewById(R.id.tv_client_name);
        mTvOrderNum = findViewById(R.id.tv_order_number);
        mTvContractStart = findViewById(R.id.tv_contract_start);
        mTvContractEnd = findViewById(R.id.tv_contract_end);
        mEditContractTitle = findViewById(R.id.edit_contract_title);
        mEditContractNum = findViewById(R.id.edit_contract_num);
        mEditContractRemark = findViewById(R.id.edit_contract_remark);

        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.rl_contract_start).setOnClickListener(this);
        findViewById(R.id.rl_contract_end).setOnClickListener(this);
    }

    private void initData() {
        mContract = (ContractModel) getIntent().getSerializableExtra(CONTRACT);
        if (ObjectUtils.isEmpty(mContract)) return;
        OrderModel order = mContract.getOrder();
        if (order != null) {
            // Client and order are shown prefixed with their labels and cannot be changed on this
            // screen.
            mTvCustomName.setText(getString(R.string.label_client_name) + order.getCustom());
            mTvOrderNum.setText(getString(R.string.label_order) + order.getNum());
        }

        mEditContractTitle.setText(mContract.getTitle());
        mEditContractNum.setText(mContract.getNum());
        // Contract times come in seconds and are multiplied by 1000L to get milliseconds, e.g. 60
        // becomes 60000; the long literal forces long arithmetic, so large second counts do not
        // overflow int.
        mTvContractStart.setText(DateUtils.timestampToString(mContract.getStart_date() * 1000L,
                DateUtils.YYYY_MM_DD_HH_MM));
        mTvContractEnd.setText(DateUtils.timestampToString(mContract.getEnd_date() * 1000L,
                DateUtils.YYYY_MM_DD_HH_MM));
        mEditContractRemark.setText(mContract.getRemark());

        List<String> pics = mContract.getPics();
        //调用图片上传适配器
        if (ObjectUtils.isNotEmpty(pics)) {
            // Keys are taken from the contract only when it has pictures; otherwise mListKeys
            // stays the empty list from the constructor.
            mListKeys = mContract.getKeys();
            for (String url : pics) {
                ImageItem imageItem = new ImageItem();
                // Remote pictures are wrapped as ImageItems whose path is the URL, which is how
                // the delete handler later tells them apart from local files.
                imageItem.mimeType = "image/jpeg";
                imageItem.path = url;
                remoteImages.add(imageItem);
            }
            selImageList.addAll(remoteImages);
            mImagePickerAdapter.setImages(selImageList);
        }
    }

    /**
     * Same picker setup as on the add screen: it opens on the shown value or now, limits choices
     * to five years back through two years ahead, and writes the result as text into tv.
     */
    private void selectDate(String title, final TextView tv) {
        String pattern = DateUtils.YYYY_MM_DD_HH_MM;
        String now = TextUtils.isEmpty(tv.getText()) ?
                DateUtils.dateToString(new Date(), pattern) :  tv.getText().toString();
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
     * Title and both times are required and are checked in that order, with one toast for the
     * first gap; client and order are fixed, so they are not checked here.
     */
    private boolean checkFields() {
        if (TextUtils.isEmpty(mEditContractTitle.getText().toString())) {
            ToastUtils.showShort(EditContractActivity.this, getString(R.string.hint_contract_title));
            return false;
        }
        if (TextUtils.isEmpty(mTvContractStart.getText().toString())) {
            ToastUtils.showShort(EditContractActivity.this, getString(R.string.label_start_date));
            return false;
        }
        if (TextUtils.isEmpty(mTvContractEnd.getText().toString())) {
            ToastUtils.showShort(EditContractActivity.this, getString(R.string.label_end_date));
            return false;
        }
        return true;
    }

    private void editContract() {
        if (checkFields()) {
            loading("正在保存...");
            // keys is the JSON array of the remote picture keys still kept, e.g. two kept keys
            // become a two-element array of strings, so pictures deleted on this screen are left
            // out.
            PostRequest request = OkGo.<CommonResponse<String>>post(Constants.CONTRACT_EDIT)
                    .params("id", mContract.getId())
                    .params("title", mEditContractTitle.getText().toString())
                    .params("num", mEditContractNum.getText().toString())
                    .params("start_date", mTvContractStart.getText().toString())
                    .params("end_date", mTvContractEnd.getText().toString())
                    .params("remark", mEditContractRemark.getText().toString())
                    .params("keys", new Gson().toJson(mListKeys));
            request.execute(new JsonCallback<CommonResponse<String>>(this) {
                @Override
                public void onSuccess(Response<CommonResponse<String>> response) {
                    super.onSuccess(response);
                    // Only newly picked local images need uploading, because remote ones are
                    // already stored; the upload is tagged with the existing contract id under
                    // form.
                    if (ObjectUtils.isNotEmpty(images)) {
                        mapState = new HashMap<>();
                        //合同上传图片的form value为合同id
                        mapState.put("form", mContract.getId());
                        uploadFile(); //开始上传合同图片
                    } else {
                        // Without new images the edit is complete, and delayFinish gets an empty
                        // Intent and 100.
                        dismissLoading();
                        ToastUtils.showShort(EditContractActivity.this, response.body().msg);
                        delayFinish(new Intent(), 100);
                    }
                }

                @Override
                public void onError(Response<CommonResponse<String>> response) {
                    dismissLoading();
                    super.onError(response);
                }
            });
        }
    }

    @Override
    protected void updateSelImageList() {
        // Rebuilds the list as remote pictures first, then local picks, so positions below
        // remoteImages.size() are remote; the delete path in onItemClick depends on this order.
        if (images != null) {
            selImageList.clear();
            selImageList.addAll(remoteImages);
            selImageList.addAll(images);
            mImagePickerAdapter.setImages(selImageList);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view.getId() == R.id.iv_pic) {
            // Tapping a picture previews the whole current list from that position; tapping the
            // add cell opens the multi-select grid.
            if (position != IMAGE_ITEM_ADD) {
                Intent intentPreview = new Intent(this, ImagePreviewActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, (ArrayList<ImageItem>) mImagePickerAdapter.getImages());
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivity(intentPreview);
            } else {
                //打开选择,本次允许选择的数量
                ImagePicker.getInstance().setSelectLimit(maxImgCount -  remoteImages.size());
                ImagePicker.getInstance().setMultiMode(true);
                Intent intent = new Intent(this, ImageGridActivity.class);
                intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
                startActivityForResult(intent, REQUEST_CODE_SELECT);
            }
        } else if (view.getId() == R.id.iv_del) {
            // A path starting with http: or https: marks a remote picture, which is removed along
            // with its key at the same index. Otherwise the index is shifted past the remote ones,
            // e.g. with 2 remote pictures, position 3 is images index 1.
            ImageItem item = selImageList.get(position);
            if (item.path.startsWith("http:") || item.path.startsWith("https:")){
                remoteImages.remove(position);
                mListKeys.remove(position);
            } else {
                images.remove(position - remoteImages.size());
            }
            updateSelImageList();
        }
    }

    /**
     * Same completion tracking as the add screen: each key's state is stored, a value of 1 also
     * links that key to the contract via CONTRACT_ADD_PIC, and the screen finishes once no stored
     * value is 0.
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
            ToastUtils.showShort(EditContractActivity.this, "修改成功");
            delayFinish(new Intent(), 100);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                editContract();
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
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Stops upload events from reaching this screen once it is destroyed.
        unregisterEventBus();
    }
}
