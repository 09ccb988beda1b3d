package cn.mimeria.app.activity.client;

import android.content.Intent;
import android.os.Bundle;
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
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.helper.ClientCateHelper;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.helper.SipHelper;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.ClientCateModel;
import cn.mimeria.app.models.ClientCateSelModel;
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
import cn.mimeria.app.views.ClientCatePopup;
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
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditClientActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    private CallGroupItem mCustom;
    private int mPosition;
    private int mStatus;
    private int mTag;

    private TextView mTvStatus;
    private TextView mTvLevel;
    private TextView mTvTag;
    private EditText mEdtCustomMobile;
    private EditText mEdtCustomName;
    private EditText mEdtCompany;
    private EditText mEdtRemark;
    private LinearLayout mLlContact;
    private TextView mTvAddContact;
    private TextView mTvAddCard;
    private String[] mArrayStatus;
    private String[] mArrayLevel;
    private CustomCenterListPopup mStatusPopup;
    private CustomCenterListPopup mLevelPopup;
    private int mLevel;
    private LinearLayout mLlCate;
    private Map<String, ClientTagModel> mMapClientCate = new HashMap<>();

    protected ImagePicker mImagePicker;
    protected ArrayList<ImageItem> selImageList = new ArrayList<>();
    protected final int REQUEST_CODE_SELECT = 100;
    protected final int REQUEST_CODE_PREVIEW = 101;
    protected ImageView mIvImage;

    private Map<String, Integer> mapState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_client);
        mCustom = (CallGroupItem) getIntent().getSerializableExtra("custom");
        mPosition = getIntent().getIntExtra("position", 0);
        initView();
        initImagePicker();
        if (ObjectUtils.isNotEmpty(mCustom)) {
            initData();
        }
        getClient();
        registerEventBus();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.title_edit_client));
        mEdtCustomMobile = findViewById(R.id.edt_client_mobile);
        mEdtCustomName = findViewById(R.id.edt_client_name);
        mEdtCompany = findViewById(R.id.edt_client_company);
        mTvStatus = findViewById(R.id.tv_status);
        mTvLevel = findViewById(R.id.tv_level);
        mTvTag = findViewById(R.id.tv_tag);
        mEdtRemark = findViewById(R.id.edt_client_remark);
        mLlContact = findViewById(R.id.ll_contact);
        mTvAddContact = findViewById(R.id.tv_add_contact);
        mTvAddContact.setOnClickListener(this);
        findViewById(R.id.edt_follow_log).setVisibility(View.GONE);
        findViewById(R.id.ll_cancel).setOnClickListener(this);
        findViewById(R.id.ll_save).setOnClickListener(this);
        findViewById(R.id.rl_status).setOnClickListener(this);
        findViewById(R.id.rl_level).setOnClickListener(this);

        mArrayStatus = getResources().getStringArray(R.array.client_status);
        mArrayLevel = getResources().getStringArray(R.array.client_level);
    }

    /**
     * 初始化图片选择
     */
    private void initImagePicker() {
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());   //设置图片加载器
        mImagePicker.setShowCamera(true);  //显示拍照按钮
        mImagePicker.setCrop(false);        //不裁剪
        mImagePicker.setMultiMode(false);
        mTvAddCard = findViewById(R.id.tv_client_card);
        mTvAddCard.setOnClickListener(this);
        mIvImage = findViewById(R.id.iv_client_card);
        mIvImage.setOnClickListener(this);
    }

    private void initData() {
        mEdtCustomMobile.setText(SipHelper.encryptMobile(mCustom.getNumber(), 2));
        mEdtCustomMobile.setEnabled(false);
        mEdtCustomMobile.setTextColor(getResources().getColor(R.color.colorGray9));
        mEdtCustomName.setText(mCustom.getName());
        mEdtCompany.setText(mCustom.getCompany());
        mEdtRemark.setText(mCustom.getRemark());
        mStatus = mCustom.getStatus();

        if (mStatus > 0 && mStatus < 5) {
            mTvStatus.setText(mArrayStatus[mStatus]);
        } else if(mStatus == 99) {
            mTvStatus.setText(mArrayStatus[5]);
        } else {
            mTvStatus.setText(mArrayStatus[0]);
        }

        mLevel = mCustom.getLevel();
        mTvLevel.setText(mArrayLevel[mLevel]);

        List<ClientContactModel> list = mCustom.getContacts();
        mLlContact.removeAllViews();
        if (list != null && list.size() > 0) {
            for (ClientContactModel contactModel : list) {
                addContactItem(contactModel);
            }
        }
        if (!TextUtils.isEmpty(mCustom.getCard_key())) {
            ImageItem imageItem = new ImageItem();
            imageItem.mimeType = "image/jpeg";
            imageItem.path = mCustom.getCard_url();
            selImageList.clear();
            selImageList.add(imageItem);
            showCardImage(true);
        }
    }

    private void getClient() {
        GetRequest<CommonResponse<CallGroupItem>> request = OkGo.<CommonResponse<CallGroupItem>>get(Constants.CLIENT_GET_INFO)
                .params("client_id", mCustom.getId());
        request.execute(new JsonCallback<CommonResponse<CallGroupItem>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                super.onSuccess(response);
                mCustom = response.body().data;
                initData();
                getClientCates();
            }
        });
    }

    private void getClientCates() {
        mMapClientCate = new HashMap<>();
        for (ClientCateSelModel model : mCustom.getCategory()) {
            mMapClientCate.put(model.getAlias(), new ClientTagModel(model.getId(), model.getName()));
        }
        mLlCate = findViewById(R.id.ll_cate);
        ClientCateHelper.getCategory(this, 0, list -> {
            if (list == null || list.isEmpty()) return;
            mLlCate.setVisibility(View.VISIBLE);
            for (ClientCateModel model : list) {
                addCateItem(model);
            }
        });
    }

    private void addCateItem(ClientCateModel model) {
        View view = View.inflate(this, R.layout.include_client_cate, null);
        view.setTag(model.getAlias());
        view.setOnClickListener(v -> {
            new XPopup.Builder(this)
                    .asCustom(new ClientCatePopup(this).setData("请选择" + model.getName(), model.getContent())
                        .setChecked(mMapClientCate.get(model.getAlias()))
                        .setOnSelectListener((position, obj) -> {
                            ((TextView) v.findViewById(R.id.tv_cate)).setText(obj.getName());
                            mMapClientCate.put(model.getAlias(), obj);
                        })).show();
        });

        ((TextView) view.findViewById(R.id.tv_name)).setText(model.getName());
        ((TextView) view.findViewById(R.id.tv_cate)).setText(mMapClientCate.get(model.getAlias()).getName());
        mLlCate.addView(view);
    }

    private Map<String, String> spliceClientCates() {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, ClientTagModel> entry : mMapClientCate.entrySet()) {
            params.put("client_" + entry.getKey(), String.valueOf(entry.getValue().getId()));
        }
        return params;
    }

    private void showStatusPopup() {
        if (mStatusPopup == null) {
            int[] status = new int[] {-1,1,2,3,4,99};
            int checkedStatus = 0;
            for (int i=0; i<status.length; i++) {
                if (mStatus == status[i]) {
                    checkedStatus = i;
                    break;
                }
            }
            mStatusPopup = (CustomCenterListPopup) new XPopup.Builder(this)
                    .asCustom(new CustomCenterListPopup(this)
                        .setStringData("请选择" + getString(R.string.title_status), mArrayStatus)
                        .setCheckedPosition(checkedStatus)
                        .setOnSelectListener((position, obj) -> {
                            mStatus = status[position];
                            mTvStatus.setText(mArrayStatus[position]);
                        }));
        }
        mStatusPopup.show();
    }

    private void showLevelPopup() {
        if (mLevelPopup == null) {
            mLevelPopup = (CustomCenterListPopup) new XPopup.Builder(this)
                    .asCustom(new CustomCenterListPopup(this)
                        .setStringData("请选择" + getString(R.string.title_level), mArrayLevel)
                        .setCheckedPosition(mLevel)
                        .setOnSelectListener((position, obj) -> {
                            mLevel = position;
                            mTvLevel.setText(mArrayLevel[position]);
                        }));
        }
        mLevelPopup.show();
    }

    private void save() {
        List<ClientContactModel> list = new ArrayList<>();
        for (int i=0; i<mLlContact.getChildCount(); i++) {
            View view = mLlContact.getChildAt(i);
            EditText edtName = view.findViewById(R.id.edit_contact_name);
            EditText edtMobile = view.findViewById(R.id.edit_contact_tel);
            ClientContactModel model = new ClientContactModel(edtName.getText().toString(), edtMobile.getText().toString());
            list.add(model);
        }
        loading("正在保存...");

        mapState = new HashMap<>();
        String cardKey = mCustom.getCard_key();
        if (ObjectUtils.isNotEmpty(selImageList) && !selImageList.get(0).path.startsWith("http")) {
            File file = new File(selImageList.get(0).path);
            long timestamp = DateUtils.currentTimeMillis();
            double size = FileUtils.getFileOrFilesSize(file.getPath(), 2);
            String extName = FileUtils.getFileExtName(file, true);
            cardKey = FuncHelper.getQiNiuFileKey(this, mEdtCustomMobile.getText().toString() + "_" + timestamp + "_thumb" + extName, true);
            mapState.put(cardKey, 0);
            if (size > 100)
                ImgUtils.compressAndUploadImage(this, file, cardKey);
            else
                FuncHelper.uploadFileToQiNiu(this, file, cardKey);
        }

        PostRequest<CommonResponse<CallGroupItem>> request = OkGo.<CommonResponse<CallGroupItem>>post(Constants.CLIENT_EDIT_INFO)
                .params("client_id", mCustom.getId())
                .params("client_mobile", mCustom.getNumber())
                .params("client_name", mEdtCustomName.getText().toString())
                .params("client_company", mEdtCompany.getText().toString())
                .params("status", mStatus)
                .params("level", mLevel)
                .params(spliceClientCates())
                .params("client_remark", mEdtRemark.getText().toString())
                .params("contacts", new Gson().toJson(list))
                .params("client_card", cardKey);
        request.execute(new JsonCallback<CommonResponse<CallGroupItem>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                super.onSuccess(response);
                mCustom = response.body().data;
                updateCallGroup();
                EventBusHelper.getInstance().postMsg(new UploadEvent("form", 1));
            }

            @Override
            public void onError(Response<CommonResponse<CallGroupItem>> response) {
                dismissLoading();
                super.onError(response);
            }
        });
    }

    private void updateCallGroup() {
        Realm realm = Realm.getDefaultInstance();
        CallGroupItem item = realm.where(CallGroupItem.class).equalTo("number", mCustom.getNumber()).findFirst();
        if (item != null) {
            realm.beginTransaction();
            item.setName(mCustom.getName());
            item.setCompany(mCustom.getCompany());
            item.setStatus(mCustom.getStatus());
            item.setLevel(mCustom.getLevel());
            item.setRemark(mCustom.getRemark());
            item.setLast_log(mCustom.getLast_log());
            realm.commitTransaction();
        }
        realm.close();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUploadState(UploadEvent event) {
        if (event.getData() == -1 && loadingPopup.isShow()) {
            dismissLoading();
            ToastUtils.showShort(this, "保存失败");
        } else {
            mapState.put(event.getKey(), event.getData());
            int success = 0;
            for (int value : mapState.values()) {
                success += value;
            }
            if (success == mapState.size()) {
                dismissLoading();
                ToastUtils.showShort(this, "保存成功");
                Intent intent = new Intent();
                intent.putExtra("custom", mCustom);
                delayFinish(intent, 100);
            }
        }
    }

    private void addContactItem(ClientContactModel model) {
        View view = View.inflate(this, R.layout.include_client_contact, null);
        if (model != null) {
            ((EditText) view.findViewById(R.id.edit_contact_name)).setText(model.getContact_name());
            ((EditText) view.findViewById(R.id.edit_contact_tel)).setText(model.getContact_mobile());
        }
        mLlContact.addView(view);
        checkContactCount();
        TextView tvDel = view.findViewById(R.id.tv_del_contact);
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlContact.removeView(view);
                checkContactCount();
            }
        });
    }

    private void checkContactCount() {
        if (mLlContact.getChildCount() >= 3)
            mTvAddContact.setVisibility(View.GONE);
        else
            mTvAddContact.setVisibility(View.VISIBLE);
    }

    // 名片图片显示
    private void showCardImage(boolean isShow) {
        if (isShow) {
            mTvAddCard.setVisibility(View.GONE);
            mIvImage.setVisibility(View.VISIBLE);
            GlideUtils.load(selImageList.get(0).path, mIvImage);
        } else {
            mTvAddCard.setVisibility(View.VISIBLE);
            mIvImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_contact:
                addContactItem(null);
                break;
            case R.id.rl_status:
                showStatusPopup();
                break;
            case R.id.rl_level:
                showLevelPopup();
                break;
            case R.id.ll_cancel:
                finish();
                break;
            case R.id.ll_save:
                if (TextUtils.isEmpty(mEdtCustomMobile.getText().toString())) {
                    ToastUtils.showShort(this, getString(R.string.hint_client_mobile));
                    return;
                }
                save();
                break;
            case R.id.tv_client_card:
                ActivityUtils.startActivityForResult(this, ImageGridActivity.class, REQUEST_CODE_SELECT);
                break;
            case R.id.iv_client_card:
                Intent intent = new Intent(this, ImagePreviewDelActivity.class);
                intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, selImageList);
                intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
                intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
                startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                selImageList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                showCardImage(true);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                selImageList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                if (selImageList.size() == 0) {
                    mCustom.setCard_key("");
                    showCardImage(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
    }
}
