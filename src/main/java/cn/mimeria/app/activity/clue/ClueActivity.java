/*
 * Shows the user's own clue list, filtered by four server-side parameters picked from popups above
 * the list, and lets each row be called, marked, turned into a client or copied for WeChat.
 * Picking a filter updates its int field, then setRefreshing and onRefresh reload the first page,
 * and onLoadMoreRequested sends the same filters plus the page counter that onRefresh resets to 2.
 * Tapping a row's call button records mStartPosition and mListClue. A later CallEndedEvent posts
 * every clue from that position onward as a sticky AutoCallListEvent and opens AutoCallActivity,
 * and CallStatusEvent marks rows as called. EventBus is registered in onCreate and unregistered in
 * onDestroy.
 */
package cn.mimeria.app.activity.clue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.adapter.ClueAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.AutoCallListEvent;
import cn.mimeria.app.event.CallEndedEvent;
import cn.mimeria.app.event.CallStatusEvent;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.AutoCallModel;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.ClueModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.PickerImageLoader;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.AddCluePopup;
import cn.mimeria.app.views.CustomTopListPopup;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClueActivity extends RecyclerViewActivity {

    private final String TAG = ClueActivity.class.getSimpleName();

    private LinearLayout mLlFilterBar;
    private TextView mTvGettime, mTvCallStatus, mTvClueFrom, mTvClueType;  // 过滤
    private CustomTopListPopup mGettimePopup, mCallStatusPopup, mClueFromPopup, mClueTypePopup;  // 顶部PopupList

    /**
     * The four filter values are sent as-is as request parameters; 0, -1, 0 and 0 are the defaults
     * that onRefresh treats as "no filter set", and each matches index 0 of its popup's key array.
     */
    private int mGettime;  // 获取时间
    private int mCallStatus = -1;  // 拨打状态
    private int mClueFrom;  // 线索来源
    private int mClueType;  // 线索优先级

    private int mClickPosition;
    /**
     * Index into mListClue of the row whose call button was tapped; afterCall and startAutoCall
     * both read from this index, so it must be set before either runs.
     */
    private int mStartPosition;  // 点击拨打电话的位置
    /**
     * Reset to false on each manual call, then set by the first startAutoCall, so repeated
     * CallEndedEvents start only one auto-call run per tap.
     */
    private boolean mStartAutoCall;  // 防止多次开始自动拨打
    /**
     * Only assigned in itemChildClick, so afterCall, startAutoCall and updateCallStatus rely on a
     * row having been tapped first.
     */
    private List<ClueModel> mListClue;  // 拨打列表
    /**
     * Options for the mark popup; markClue may drop the last entry, so its order must match the
     * index checks there.
     */
    private String[] mArrMark;  // 标记数组

    private ImagePicker mImagePicker;  // 图片选择器

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, ClueActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clue);
        registerEventBus();
        initView();
        initData();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_business));
        mTvAction.setVisibility(View.VISIBLE);
        mTvAction.setText(getString(R.string.action_add));

        mLlFilterBar = findViewById(R.id.ll_filter_bar);
        mTvGettime = findViewById(R.id.tv_gettime);
        mTvCallStatus = findViewById(R.id.tv_call_status);
        mTvClueFrom = findViewById(R.id.tv_clue_from);
        mTvClueType = findViewById(R.id.tv_clue_type);

        // The adapter starts with no data; onRefresh fills it. mUrl is shared by refresh and
        // load-more.
        mAdapter = new ClueAdapter(null);
        mItemChildClickable = true;
        mUrl = Constants.CLUE_MINE;
        mArrMark = getResources().getStringArray(R.array.arr_popup_private);

        // Routes the four filter headers to onClick, which opens the matching popup.
        applyDebouncingClickListener(
                findViewById(R.id.ll_filter_gettime),
                findViewById(R.id.ll_filter_call),
                findViewById(R.id.ll_filter_from),
                findViewById(R.id.ll_filter_type)
        );
    }

    @Override
    protected void itemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Captures the adapter's current list so that later call-related callbacks can find the
        // same row by position.
        mListClue = adapter.getData();
        // Guards against a stale position after the list has been refreshed or shortened.
        if (mListClue != null && position < mListClue.size()) {
            ClueModel clueModel = mListClue.get(position);
            if (clueModel == null) {
                return;
            }
            if (view.getId() == R.id.iv_call) {  // 拨打电话
                mStartPosition = position;
                // Clearing the flag lets the next CallEndedEvent start a new auto-call run from
                // this row.
                mStartAutoCall = false;
                number = clueModel.getContact_mobile();
                callNumber();

            } else if (view.getId() == R.id.stv_mark_clue) {  // 标记线索
                markClue(adapter, view, position);

            } else if (view.getId() == R.id.stv_add_client) {  // 添加为客户
                addClient(clueModel);

            } else if (view.getId() == R.id.stv_add_wechat) {  // 添加微信好友
                FuncHelper.copyToClipboard(this, clueModel.getContact_mobile());
                FuncHelper.openWxApp(this);
            }
        }
    }

    @Override
    protected void afterCall() {
        // Marks the clue of the row last called as status 2 on the server and in the list.
        final ClueModel clue = mListClue.get(mStartPosition);
        setCallStatus(mStartPosition, clue, 2);
    }

    // 标记线索
    protected void markClue(BaseQuickAdapter adapter, View view, int position) {
        final ClueModel clue = (ClueModel) adapter.getData().get(position);
        // Only clues with call status 2 can be marked; any other status only shows a toast.
        if (clue.getCall_status() == 2) {  // 已拨打
            String openSms = SPStaticUtils.getString("open_sms", "0");  // 默认未开通短信功能
            String[] arr_mark = mArrMark;
            // Without SMS enabled (stored flag other than "1") or with a number that fails the
            // simple mobile check, the last option is cut off. For a three-entry array this leaves
            // two, so index 2 can't be picked.
            if (!StringUtils.equals(openSms, "1") || !RegexUtils.isMobileSimple(clue.getContact_mobile())) {  // 未开通短信或无效号码
                arr_mark = Arrays.copyOfRange(mArrMark, 0, mArrMark.length - 1);
            }
            new XPopup.Builder(ClueActivity.this)
                    .hasShadowBg(false)
                    .atView(view)
                    .asAttachList(arr_mark, null, new OnSelectListener() {
                        @Override
                        public void onSelect(int index, String text) {
                            // Index 0 sets call status 1, index 1 hides the clue through
                            // setDisplay, which removes the row, and index 2 starts the SMS
                            // permission check for the clue's number.
                            if (index == 0) {
                                setCallStatus(position, clue, 1);
                            } else if (index == 1) {
                                setDisplay(position, clue, 1);
                            } else if (index == 2) {
                                number = clue.getContact_mobile();
                                checkSmsPermission();  // 短信
                            }
                        }
                    })
                    .show();
        } else {
            ToastUtils.showShort(ClueActivity.this, "拨打电话后方可标记");
        }
    }

    @Override
    public void onRefresh() {
        // Always requests the first page (no "p" parameter) with the current filter values.
        OkGo.<CommonResponse<List<ClueModel>>>get(mUrl)
                .params("date_range", mGettime)
                .params("call_status", mCallStatus)
                .params("clue_from", mClueFrom)
                .params("clue_priority", mClueType)
                .execute(new JsonCallback<CommonResponse<List<ClueModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        super.onSuccess(response);
                        List<ClueModel> list = response.body().data;
                        // A non-empty result replaces the list and sets currentPage to 2, so the
                        // next load-more asks for page 2.
                        if (list != null && list.size() > 0) {
                            mLlFilterBar.setVisibility(View.VISIBLE);
                            mAdapter.setNewData(list);
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else if (mGettime == 0 && mCallStatus == -1 && mClueFrom == 0 && mClueType == 0) {  // 无过滤条件且无数据时显示引导页
                            mLlFilterBar.setVisibility(View.GONE);
                            showGuide();
                        } else {
                            showEmpty("");  // 未获取到数据
                        }
                    }

                    @Override
                    public void onFinish() {
                        refreshFinish();
                    }
                });
    }

    @Override
    public void onLoadMoreRequested() {
        OkGo.<CommonResponse<List<ClueModel>>>get(mUrl)
                .params("date_range", mGettime)
                .params("call_status", mCallStatus)
                .params("clue_from", mClueFrom)
                .params("clue_priority", mClueType)
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<ClueModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<ClueModel>>> response) {
                        // Unlike onRefresh, super.onSuccess is not called; loadMoreSuccess handles
                        // the page, including an empty or null list.
                        List<ClueModel> list = response.body().data;
                        loadMoreSuccess(list);
                    }

                    @Override
                    public void onError(Response<CommonResponse<List<ClueModel>>> response) {
                        // Passes the exception message of the failed request to the base load-more
                        // error handling.
                        loadMoreError(response.getException().getMessage());
                    }
                });
    }

    private void showGuide() {
        // Clearing the data first makes the adapter show the empty view set below.
        mAdapter.setNewData(null);
        // 空布局存储列表布局大小与自身不匹配，需要添加此容器
        View empty_view = getLayoutInflater().inflate(R.layout.include_empty_clue, (ViewGroup) mRecyclerView.getParent(), false);
        // The guide's add button goes to onClick, which opens the same add popup as the title
        // action.
        applyDebouncingClickListener(empty_view.findViewById(R.id.btn_add_clue));
        mAdapter.setEmptyView(empty_view);
    }

    // 展示时间过滤器
    private void showGettimePopup() {
        final String[] arr_gettime = StringUtils.getStringArray(R.array.arr_clue_gettime);
        // Maps popup index to the date_range value sent; for example picking index 2 sets mGettime
        // to -1.
        final int[] keys = {0, 1, -1, -2, 3, 7};
        // Finds the current value's index to pre-check it; this only takes effect when the popup
        // is first built, since later calls reuse the same popup.
        int index = ArrayUtils.indexOf(keys, mGettime);

        if (mGettimePopup == null) {
            mGettimePopup = showFilterPopup(arr_gettime, index, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int index, String text) {
                    mGettime = keys[index];
                    // Index 0 is the "all" choice, so the header goes back to its default label
                    // instead of the option's text.
                    mTvGettime.setText(index == 0 ? getString(R.string.filter_clue_gettime) : arr_gettime[index]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mGettimePopup.show();
    }

    // 展示拨打状态过滤器
    private void showCallStatusPopup() {
        final String[] arr_call_status = StringUtils.getStringArray(R.array.arr_call_status);
        // Popup order differs from the status values: index 1 sends status 2 and the last index
        // sends 1, while the default -1 sits at index 0.
        final int[] keys = {-1, 2, 0, 3, 4, 1};
        int index = ArrayUtils.indexOf(keys, mCallStatus);

        if (mCallStatusPopup == null) {
            mCallStatusPopup = showFilterPopup(arr_call_status, index, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int index, String text) {
                    mCallStatus = keys[index];
                    mTvCallStatus.setText(index == 0 ? getString(R.string.filter_clue_call) : arr_call_status[index]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mCallStatusPopup.show();
    }

    // 展示线索来源过滤器
    private void showClueFromPopup() {
        final String[] arr_clue_from = StringUtils.getStringArray(R.array.arr_clue_from);
        // Here each popup index equals the clue_from value sent.
        final int[] keys = {0, 1, 2, 3};
        int index = ArrayUtils.indexOf(keys, mClueFrom);

        if (mClueFromPopup == null) {
            mClueFromPopup = showFilterPopup(arr_clue_from, index, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int index, String text) {
                    mClueFrom = keys[index];
                    mTvClueFrom.setText(index == 0 ? getString(R.string.filter_clue_from) : arr_clue_from[index]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mClueFromPopup.show();
    }

    // 展示线索类型过滤器
    private void showClueTypePopup() {
        final String[] arr_clue_type = StringUtils.getStringArray(R.array.arr_clue_priority);
        // Each popup index equals the clue_priority value sent.
        final int[] keys = {0, 1, 2};
        int index = ArrayUtils.indexOf(keys, mClueType);

        if (mClueTypePopup == null) {
            mClueTypePopup = showFilterPopup(arr_clue_type, index, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int index, String text) {
                    mClueType = keys[index];
                    mTvClueType.setText(index == 0 ? getString(R.string.filter_clue_type) : arr_clue_type[index]);
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mClueTypePopup.show();
    }

    // 展示列表过滤器公共方法
    private CustomTopListPopup showFilterPopup(final String[] array, int check_position, CustomTopListPopup.OnSelectListener onSelectListener) {
        // Anchors every filter popup to the filter bar and returns it without showing it, so the
        // caller can keep and reuse it.
        return (CustomTopListPopup) new XPopup.Builder(this)
                .atView(mLlFilterBar)
                .asCustom(new CustomTopListPopup(this).setStringData(array).setCheckedPosition(check_position).setOnSelectListener(onSelectListener));
    }

    // 设置拨打状态
    private void setCallStatus(final int position, final ClueModel clue, final int status) {
        // Sends the new status for the clue's source_id; the local list is only changed once the
        // request succeeds.
        OkGo.<CommonResponse<String>>get(Constants.CLUE_CALL_STATUS)
                .params("source_id", clue.getSource_id())
                .params("status", status)
                .execute(new JsonCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        clue.setCall_status(status);
                        // Updates the model in place and redraws just that row, passing the clue
                        // as payload.
                        mAdapter.notifyItemChanged(position, clue);
                    }
                });
    }

    // 设置显示状态
    private void setDisplay(final int position, ClueModel clue, int display) {
        OkGo.<CommonResponse<String>>get(Constants.CLUE_DISPLAY)
                .params("source_id", clue.getSource_id())
                .params("display", display)
                .execute(new JsonCallback<CommonResponse<String>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        ToastUtils.showShort(ClueActivity.this, response.body().msg);
                        // On success the row is removed locally, and the empty view is shown once
                        // the last row is gone.
                        mAdapter.remove(position);  // 从列表中删除数据
                        if (mAdapter.getData().size() == 0) {
                            showEmpty("");  // 未获取到数据
                        }
                    }
                });
    }

    // 添加为客户
    private void addClient(ClueModel clueModel) {
        // Copies the clue's number, name and company into a CallGroupItem passed as the "custom"
        // extra for the client form.
        CallGroupItem callGroupItem = new CallGroupItem();
        callGroupItem.setNumber(clueModel.getContact_mobile());
        callGroupItem.setName(clueModel.getContact_name());
        callGroupItem.setCompany(clueModel.getContact_company());

        Intent intent = new Intent(ClueActivity.this, AddClientActivity.class);
        intent.putExtra("custom", callGroupItem);
        startActivity(intent);
    }

    @Override
    protected void actionTextClick() {
        new XPopup.Builder(this)
                .asCustom(new AddCluePopup(this).setOnSelectListener(new AddCluePopup.OnSelectListener() {
                    @Override
                    public void onSelect(int position) {
                        // Position 1 opens manual entry; any other position opens the image picker
                        // for importing from a picture.
                        if (position == 1) {  // 手动填写
                            ActivityUtils.startActivity(AddClueActivity.class);
                        } else {  // 图片导入
                            initImagePicker();
                        }
                    }
                }))
                .show();
    }

    // 图片选择器设置
    private void initImagePicker() {
        // Configures the shared picker for a single uncropped image with a camera option, and
        // starts it with request code 100, which onActivityResult checks.
        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());  // 设置图片加载器
        mImagePicker.setShowCamera(true);  // 显示拍照按钮
        mImagePicker.setCrop(false);  // 不裁剪
        mImagePicker.setMultiMode(false);  // 单选
        ActivityUtils.startActivityForResult(this, ImageGridActivity.class, 100);
    }

    // priority = 1 表示优先级高，获取队列中位置靠前
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void receiveCallEnded(CallEndedEvent callEndedEvent) {
        // EventBus calls this on the posting thread, and priority 1 delivers it before
        // default-priority subscribers on the same thread.
        Log.i(TAG, "priority = " + 1);
        try {
            // Waits 500 ms on the posting thread before starting the auto-call run.
            Thread.sleep(500);
            startAutoCall();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 开始自动拨打
    private void startAutoCall() {
        // Runs once per manual call; further CallEndedEvents are ignored until itemChildClick
        // clears the flag.
        if (!mStartAutoCall) {
            mStartAutoCall = true;
            List<AutoCallModel> autoCallList = new ArrayList<>();
            // Builds one AutoCallModel per clue from the tapped row to the end, each keeping its
            // list index so status updates can find the row again.
            for (int i = mStartPosition; i < mListClue.size(); i++) {
                AutoCallModel autoCallItem = new AutoCallModel(mListClue.get(i), i, 0);
                autoCallList.add(autoCallItem);
            }
            // Posted sticky so that AutoCallActivity can still receive the list after it is
            // created.
            EventBus.getDefault().postSticky(new AutoCallListEvent(autoCallList));  // 发送粘性事件
            Intent intent = new Intent(ClueActivity.this, AutoCallActivity.class);
            ActivityUtils.startActivity(intent);
        }
    }

    // 接收事件更新position对应的状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCallStatus(CallStatusEvent callStatusEvent) {
        // The event position is an index into mListClue, as set when the auto-call list was built.
        int position = callStatusEvent.getPosition();
        setCallStatus(position, mListClue.get(position), 2);
    }

    // 刷新线索列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshClueList(RefreshListEvent refreshListEvent) {
        // Reloads only when the event's data is "clue".
        if ("clue".equals(refreshListEvent.getData())) {
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // btn_add_clue comes from the guide view set up in showGuide; the other ids are the filter
        // headers.
        switch (v.getId()) {
            case R.id.btn_add_clue:
                actionTextClick();
                break;
            case R.id.ll_filter_gettime:
                showGettimePopup();
                break;
            case R.id.ll_filter_call:
                showCallStatusPopup();
                break;
            case R.id.ll_filter_from:
                showClueFromPopup();
                break;
            case R.id.ll_filter_type:
                showClueTypePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with data and request code 100 is handled; its first image path is
        // passed to ImportClueActivity.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            //添加图片返回
            if (requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                ImportClueActivity.runActivity(ClueActivity.this, images.get(0).path);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches registerEventBus in onCreate so that the activity no longer receives events
        // after it is destroyed.
        unregisterEventBus();
    }
}
