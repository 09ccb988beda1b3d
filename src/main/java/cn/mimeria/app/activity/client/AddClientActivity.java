/*
 * Lets the user create a client, or edit one passed in as the "custom" extra, and save it to the
 * server with an optional card image and up to three contacts. onCreate wires the views, fills the
 * form when a client was passed, and loads tags. The status, level and tag popups store codes in
 * fields that save() later sends. save() starts the image upload, if any, then posts the form,
 * marking each in mapState as pending; receiveUploadState marks them done and, once all are done,
 * returns the saved client to the caller with result code 200. Event bus registration in onCreate
 * is paired with unregistration in onDestroy.
 */
package cn.mimeria.app.activity.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.RemarkEndedEvent;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.ClientContactModel;
import cn.mimeria.app.models.ClientTagModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.FileUtils;
import cn.mimeria.app.utils.GlideUtils;
import cn.mimeria.app.utils.ImgUtils;
import cn.mimeria.app.utils.PickerImageLoader;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomCenterListPopup;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：新增/编辑客户信息界面
 */

public class AddClientActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private EditText mEdtCustomMobile, mEdtCustomName, mEdtCompany, mEdtLog, mEdtRemark;
    private LinearLayout mLlContact;
    private TextView mTvAddContact, mTvStatus, mTvLevel, mTvTag;
    private CustomCenterListPopup mStatusPopup, mLevelPopup, mTagPopup;
    /**
     * mStatus and mLevel hold server codes, not popup positions; mTag holds a tag id and stays 0
     * if no tag is picked; mPosition is read from the intent and only echoed back in the result.
     */
    private int mStatus, mLevel, mTag, mPosition;
    /**
     * Null when adding a new client; otherwise the client being edited, and after a successful
     * save the record returned by the server.
     */
    private CallGroupItem mCustom;
    private List<ClientTagModel> mListTags;
    /**
     * Rebuilt by each save(): maps the image key and "form" to 0 while pending and 1 once done.
     */
    private Map<String, Integer> mapState;

    protected final int REQUEST_CODE_SELECT = 100;
    protected final int REQUEST_CODE_PREVIEW = 101;
    protected ImagePicker mImagePicker;
    private TextView mTvAddCard;
    protected ImageView mIvImage;
    /**
     * Holds at most one item because the picker is in single mode; null until an image is chosen.
     */
    protected ArrayList<ImageItem> selImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);
        // An absent extra gives null, which switches the screen to add mode (initData is skipped).
        mCustom = (CallGroupItem) getIntent().getSerializableExtra("custom");
        mPosition = getIntent().getIntExtra("position", 0);
        initView();
        initImagePicker();
        if (ObjectUtils.isNotEmpty(mCustom))
            initData();
        getTags();
        registerEventBus();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.title_add_client));
        mEdtCustomMobile = findViewById(R.id.edt_client_mobile);
        mEdtCustomName = findViewById(R.id.edt_client_name);
        mEdtCompany = findViewById(R.id.edt_client_company);
        mTvStatus = findViewById(R.id.tv_status);
        mTvLevel = findViewById(R.id.tv_level);
        mTvTag = findViewById(R.id.tv_tag);
        mEdtLog = findViewById(R.id.edt_follow_log);
        mEdtRemark = findViewById(R.id.edt_client_remark);
        mLlContact = findViewById(R.id.ll_contact);
        mTvAddContact = findViewById(R.id.tv_add_contact);
        mTvAddContact.setOnClickListener(this);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.rl_status).setOnClickListener(this);
        findViewById(R.id.rl_level).setOnClickListener(this);
        findViewById(R.id.rl_tag).setOnClickListener(this);

        // These defaults match the positions pre-checked in the popups: status position 1 maps to
        // code 1, level position 0 maps to code 0.
        mStatus = 1;
        mTvStatus.setText(R.string.client_status1);
        mLevel = 0;
        mTvLevel.setText(R.string.client_level0);
    }

    private void initImagePicker() {
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());
        mImagePicker.setShowCamera(true);    //显示拍照按钮
        mImagePicker.setCrop(false);         //不进行裁剪
        mImagePicker.setMultiMode(false);    //单选模式

        mTvAddCard = findViewById(R.id.tv_client_card);
        mTvAddCard.setOnClickListener(this);
        mIvImage = findViewById(R.id.iv_client_card);
        mIvImage.setOnClickListener(this);
    }

    private void initData() {
        // The number is shown masked and the field is disabled, which is why save() sends
        // mCustom.getNumber() instead of this text when editing.
        mEdtCustomMobile.setText(SipHelper.encryptMobile(mCustom.getNumber(), 3));
        mEdtCustomMobile.setEnabled(false);
        mEdtCustomMobile.setTextColor(getResources().getColor(R.color.colorGray9));
        mEdtCustomName.setText(mCustom.getName());
        mEdtCompany.setText(mCustom.getCompany());
        mEdtRemark.setText(mCustom.getRemark());
    }

    /**
     * 获取可用标签列表
     * 如果有可用标签，显示标签选项卡
     */
    private void getTags() {
        // With FIRST_CACHE_THEN_REQUEST the cached list, if any, is applied first through
        // onCacheSuccess, then the network result replaces mListTags.
        OkGo.<CommonResponse<List<ClientTagModel>>>get(Constants.CLIENT_GET_TAGS)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<ClientTagModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClientTagModel>>> response) {
                        super.onSuccess(response);
                        mListTags = response.body().data;
                        // The tag row is shown only when there is at least one tag, so the tag
                        // popup is opened from a non-empty list.
                        if (mListTags != null && mListTags.size() > 0)
                            findViewById(R.id.rl_tag).setVisibility(View.VISIBLE);
                        else
                            findViewById(R.id.rl_tag).setVisibility(View.GONE);
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<ClientTagModel>>> response) {
                        // Cached and network responses share one handling path.
                        onSuccess(response);
                    }
                });
    }

    private void showStatusPopup() {
        if (mStatusPopup == null) {
            final String[] arrStatus = getResources().getStringArray(R.array.client_status);
            XPopup.Builder builder = new XPopup.Builder(this);
            CustomCenterListPopup popup = new CustomCenterListPopup(this)
                    .setStringData("请选择" + getString(R.string.title_status), arrStatus)
                    .setCheckedPosition(1);
            // The popup position indexes both arrStatus and this array, so they must line up by
            // index; for example picking position 5 sets mStatus to 99 and shows the sixth status
            // string.
            final int[] arrStatusCode = new int[]{-1, 1, 2, 3, 4, 99};
            mStatusPopup = (CustomCenterListPopup) builder.asCustom(popup
                    .setOnSelectListener(new CustomCenterListPopup.OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            mStatus = arrStatusCode[position];
                            mTvStatus.setText(arrStatus[position]);
                        }
                    }));
        }
        mStatusPopup.show();
    }

    private void showLevelPopup() {
        if (mLevelPopup == null) {
            final String[] arrLevel = getResources().getStringArray(R.array.client_level);
            XPopup.Builder builder = new XPopup.Builder(this);
            CustomCenterListPopup popup = new CustomCenterListPopup(this)
                    .setStringData("请选择" + getString(R.string.title_level), arrLevel)
                    .setCheckedPosition(0);
            // Level codes equal their positions, so position 2 gives mLevel 2.
            final int[] arrLevelCode = new int[]{0, 1, 2, 3};
            mLevelPopup = (CustomCenterListPopup) builder.asCustom(popup
                    .setOnSelectListener(new CustomCenterListPopup.OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            mLevel = arrLevelCode[position];
                            mTvLevel.setText(arrLevel[position]);
                        }
                    }));
        }
        mLevelPopup.show();
    }

    private void showTagPopup() {
        if (mTagPopup == null) {
            // Labels are built once, on the first open, from the tags held at that moment; later
            // opens reuse the same popup.
            final String[] arrTag = new String[mListTags.size()];
            for (int i = 0; i < mListTags.size(); i++)
                arrTag[i] = mListTags.get(i).getName();
            XPopup.Builder builder = new XPopup.Builder(this);
            CustomCenterListPopup popup = new CustomCenterListPopup(this)
                    .setStringData("请选择" + getString(R.string.title_tag), arrTag);
            mTagPopup = (CustomCenterListPopup) builder.asCustom(popup
                    .setOnSelectListener(new CustomCenterListPopup.OnSelectListener() {
                        @Override
                        public void onSelect(int position, String text) {
                            // Stores the tag's id, not the list position, since client_tag is sent
                            // as an id.
                            mTag = mListTags.get(position).getId();
                            mTvTag.setText(arrTag[position]);
                        }
                    }));
        }
        mTagPopup.show();
    }

    /**
     * 保存客户信息
     */
    private void save() {
        List<ClientContactModel> contacts = new ArrayList<>();
        // Each child is a row inflated by addContactItem; rows are read in display order, and
        // empty name or phone fields are still sent as a contact.
        for (int i = 0; i < mLlContact.getChildCount(); i++) {
            View childAt = mLlContact.getChildAt(i);
            EditText editContactName = childAt.findViewById(R.id.edit_contact_name);
            EditText editContactMobile = childAt.findViewById(R.id.edit_contact_tel);
            ClientContactModel contactModel = new ClientContactModel(
                    editContactName.getText().toString(), editContactMobile.getText().toString());
            contacts.add(contactModel);
        }

        loading("正在保存...");
        // Reset per save, so stale states from an earlier attempt do not count toward completion.
        mapState = new HashMap<>();
        String qiNiuFileKey = "";
        if (ObjectUtils.isNotEmpty(selImageList)) {
            File originFile = new File(selImageList.get(0).path);
            long currentTimeMillis = DateUtils.currentTimeMillis();
            double size = FileUtils.getFileOrFilesSize(originFile.getPath(), 2);
            String fileExtName = FileUtils.getFileExtName(originFile, true);
            // The upload key combines the mobile field's text, the current time and the file
            // extension, and the same key is sent as client_card so the server can find the
            // uploaded image.
            qiNiuFileKey = FuncHelper.getQiNiuFileKey(this, mEdtCustomMobile.getText().toString() + "_" + currentTimeMillis + "_thumb" + fileExtName, true);
            // Registered as pending before the upload starts, so its completion event has an entry
            // to update.
            mapState.put(qiNiuFileKey, 0);
            // When the size returned for the file exceeds 100 the image is compressed before
            // upload; otherwise the original file is uploaded as is.
            if (size > 100) {
                ImgUtils.compressAndUploadImage(this, originFile, qiNiuFileKey);
            } else {
                FuncHelper.uploadFileToQiNiu(this, originFile, qiNiuFileKey);
            }
        }
        // The form post is tracked like an upload; it is marked done by the UploadEvent posted in
        // onSuccess.
        mapState.put("form", 0);
        OkGo.<CommonResponse<CallGroupItem>>post(Constants.CLIENT_ADD_INFO)
                .params("client_mobile", ObjectUtils.isEmpty(mCustom) ? mEdtCustomMobile.getText().toString() : mCustom.getNumber())
                .params("client_name", mEdtCustomName.getText().toString())
                .params("client_company", mEdtCompany.getText().toString())
                .params("status", mStatus)
                .params("level", mLevel)
                .params("client_tag", mTag)
                .params("chatlog", mEdtLog.getText().toString())
                .params("client_remark", mEdtRemark.getText().toString())
                .params("contacts", new Gson().toJson(contacts))
                .params("client_card", qiNiuFileKey)
                .execute(new JsonCallback<CommonResponse<CallGroupItem>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                        super.onSuccess(response);
                        mCustom = response.body().data;
                        // The local call-log record is synced with the server's values before
                        // completion is reported.
                        updateCallGroup();
                        // Marks the form step as done; the activity finishes only once
                        // receiveUploadState sees every tracked step at 1.
                        EventBusHelper.getInstance().postMsg(new UploadEvent("form", 1));
                    }

                    @Override
                    public void onError(Response<CommonResponse<CallGroupItem>> response) {
                        // Only the failure path closes the loading popup here; on success it is
                        // closed by receiveUploadState.
                        dismissLoading();
                        super.onError(response);
                    }
                });
    }

    private void updateCallGroup() {
        Realm realm = Realm.getDefaultInstance();
        // Looks up the locally stored record by phone number; if none exists nothing is written,
        // but the Realm instance is still closed.
        CallGroupItem callGroupItem = realm.where(CallGroupItem.class).equalTo("number", mCustom.getNumber()).findFirst();
        if (callGroupItem != null) {
            realm.beginTransaction();
            callGroupItem.setName(mCustom.getName());
            callGroupItem.setCompany(mCustom.getCompany());
            callGroupItem.setStatus(mCustom.getStatus());
            callGroupItem.setLevel(mCustom.getLevel());
            callGroupItem.setRemark(mCustom.getRemark());
            callGroupItem.setLast_log(mCustom.getLast_log());
            realm.commitTransaction();
        }
        realm.close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUploadState(UploadEvent event) {
        // A value of -1 reports a failed step; while the loading popup is showing, the save is
        // treated as failed and the screen stays open.
        if (event.getData() == -1 && loadingPopup.isShow()) {
            dismissLoading();
            ToastUtils.showShort(this, "保存失败");
        } else {
            mapState.put(event.getKey(), event.getData());
            int state = 0;
            for (Integer value : mapState.values()) {
                state += value;
            }
            // Completion means every entry is 1: with an image, mapState holds {key, form}; after
            // the form reports 1 the sum is 1 of 2, and after the image reports 1 it is 2 of 2.
            // Without an image only "form" exists, so 1 of 1 finishes.
            if (state == mapState.size()) {
                dismissLoading();
                ToastUtils.showShort(this, "保存成功");
                // The result is delivered and the activity finished one second after the success
                // toast.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new RemarkEndedEvent(mCustom));
                        Intent intent = new Intent();
                        intent.putExtra("custom", mCustom);
                        intent.putExtra("position", mPosition);
                        // The caller receives the saved client and its original list position
                        // under result code 200.
                        setResult(200, intent);
                        finish();
                    }
                }, 1000);
            }
        }
    }

    private void addContactItem() {
        // Each row gets its own delete listener that removes exactly that row and recomputes the
        // add button state.
        final View contactView = View.inflate(this, R.layout.include_client_contact, null);
        mLlContact.addView(contactView);
        checkContactCount();
        TextView tv_del_contact = contactView.findViewById(R.id.tv_del_contact);
        tv_del_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlContact.removeView(contactView);
                checkContactCount();
            }
        });
    }

    private void checkContactCount() {
        // Caps contacts at three rows by hiding the add button; deleting a row shows it again.
        if (mLlContact.getChildCount() >= 3)
            mTvAddContact.setVisibility(View.GONE);
        else
            mTvAddContact.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_client_card:
                // Opens the preview for the single selected image at index 0; the preview can
                // delete it and returns the remaining list.
                Intent intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, selImageList);
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
                intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intentPreview, REQUEST_CODE_PREVIEW);
                break;
            case R.id.ll_cancel:
                // Cancelling still signals that remarking ended, passing the current client, which
                // is null when adding.
                EventBus.getDefault().post(new RemarkEndedEvent(mCustom));
                finish();
                break;
            case R.id.ll_save:
                // The mobile number is the only required field; an empty one shows the hint text
                // as a toast instead of saving.
                if (TextUtils.isEmpty(mEdtCustomMobile.getText().toString()))
                    ToastUtils.showShort(this, getString(R.string.hint_client_mobile));
                else
                    save();
                break;
            case R.id.rl_level:
                showLevelPopup();
                break;
            case R.id.rl_status:
                showStatusPopup();
                break;
            case R.id.rl_tag:
                showTagPopup();
                break;
            case R.id.tv_add_contact:
                addContactItem();
                break;
            case R.id.tv_client_card:
                ActivityUtils.startActivityForResult(this, ImageGridActivity.class, REQUEST_CODE_SELECT);
                break;
            default:
                break;
        }
    }

    /**
     * 返回时通知备注结束
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after the default back handling so listeners are told remarking ended on every
        // exit path, as with cancel.
        EventBus.getDefault().post(new RemarkEndedEvent(mCustom));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                // Single-select mode means only index 0 is used for the thumbnail and the upload.
                selImageList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                mTvAddCard.setVisibility(View.GONE);
                mIvImage.setVisibility(View.VISIBLE);
                GlideUtils.load(selImageList.get(0).path, mIvImage);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview returns the list left after any deletions; an empty list restores
                // the add-card button so a new image can be picked.
                selImageList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (selImageList.size() == 0) {
                    mTvAddCard.setVisibility(View.VISIBLE);
                    mIvImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with registerEventBus in onCreate so upload events stop reaching this activity
        // once it is destroyed.
        unregisterEventBus();
    }

}
