/*
 * Shows a server-backed list of business records in a pull-to-refresh RecyclerView with load-more
 * paging, four filter popups, per-contact call and tag actions, deletion, and an add flow that
 * either opens a form or picks an image to import. The four filter fields feed getFilterParams,
 * which both onRefresh and onLoadMoreRequested send to the same list endpoint. A refresh replaces
 * the adapter data and resets currentPage, and each non-empty appended page advances it.
 * CheckClickPermission fills actionCodeModel, which the get-contacts and add actions read before
 * acting. Row actions look up the record by adapter position through getList and redraw that row
 * once the server replies.
 */
package cn.mimeria.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.business.AddBusinessActivity;
import cn.mimeria.app.activity.business.ImportBusinessActivity;
import cn.mimeria.app.activity.mine.RechargeActivity;
import cn.mimeria.app.adapter.BusinessAdapter;
import cn.mimeria.app.base.PermissionFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.helper.ErrCodeException;
import cn.mimeria.app.helper.FuncHelper;
import cn.mimeria.app.models.ActionCodeModel;
import cn.mimeria.app.models.BusinessModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.LogFileUtils;
import cn.mimeria.app.utils.PickerImageLoader;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.AddCluePopup;
import cn.mimeria.app.views.CustomTopListPopup;
import cn.mimeria.app.views.DialogCommon;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商机
 */
public class BusinessFragment extends PermissionFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {

    /**
     * Returned by getTAG.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView mTvTitle;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BusinessAdapter mAdapter;
    private ImagePicker mImagePicker;

    /**
     * Filter bar labels; each label shows the chosen option, or its default text when the first
     * ("no filter") option is picked.
     */
    private TextView mTvGettime, mTvCallStatus, mTvFrom, mTvGotContacts;
    private LinearLayout mLlAction;
    /**
     * Built lazily on the first open of each filter and reused afterwards, so the listener and
     * arrays captured at creation stay in use.
     */
    private CustomTopListPopup mGettimePopup, mCallStatusPopup, mFromPopup, mGotContactsPopup;
    private LinearLayout mLlFilterBar;

    // 获取时间
    private int mGettime;
    // 拨打状态
    private int mCallStatus = -1;
    // 来源
    private int mFrom;
    // 是否获取到联系人
    private int mGotContacts;

    /**
     * Page number the next load-more request sends as "p". A refresh fetches the first page
     * without "p", so this restarts at 2 after every refresh that returns data and grows by one
     * per non-empty appended page.
     */
    private int currentPage = 2;
    /**
     * Null until the first ACTIONCODE response arrives; every permission check treats null as not
     * allowed and shows showNoPDialog.
     */
    private ActionCodeModel actionCodeModel;//权限列表

    /**
     * Fetches the permission flags asynchronously and overwrites actionCodeModel on success. A
     * click made before the reply still sees the previous value. Called on each onVisible and on
     * each onRefresh.
     */
    private void CheckClickPermission() {
        OkGo.<CommonResponse<ActionCodeModel>>get(Constants.ACTIONCODE)
                .execute(new JsonCallback<CommonResponse<ActionCodeModel>>(getActivity()) {

                    @Override
                    public void onSuccess(Response<CommonResponse<ActionCodeModel>> response) {
                        super.onSuccess(response);
                        actionCodeModel = response.body().data;
                    }
                });

    }

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static BusinessFragment newInstance() {
        return new BusinessFragment();
    }

    /**
     * Inflates the layout, binds the header, filter bar and list views, wires the clickable areas
     * to onClick, and registers for EventBus. The list itself is set up later in initData.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business, container, false);

        mTvTitle = view.findViewById(R.id.tv_title);
        // Falls back to the tab string when getTitle is empty or null.
        mTvTitle.setText(TextUtils.isEmpty(getTitle()) ? getString(R.string.tab_business) : getTitle());

        mLlAction = view.findViewById(R.id.ll_action);
        mLlAction.setVisibility(View.VISIBLE);
        mLlAction.setOnClickListener(this);

        mLlFilterBar = view.findViewById(R.id.ll_filter_bar);
        mTvGettime = view.findViewById(R.id.tv_gettime);
        mTvCallStatus = view.findViewById(R.id.tv_call_status);
        mTvFrom = view.findViewById(R.id.tv_from);
        mTvGotContacts = view.findViewById(R.id.tv_got_contacts);

        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView = view.findViewById(R.id.recyclerView);

        // The four filter tabs share the 800 ms debounced handler, and onClick tells them apart by
        // view id.
        applyDebouncingClickListener(view.findViewById(R.id.ll_filter_gettime),
                view.findViewById(R.id.ll_filter_call),
                view.findViewById(R.id.ll_filter_from),
                view.findViewById(R.id.ll_filter_contact)
        );

        // Lets refreshList receive RefreshListEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);

        return view;
    }

    /**
     * Reloads permissions and the list each time the fragment becomes visible, so changes made on
     * other screens show up.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        CheckClickPermission();
        onRefresh();
    }

    /**
     * Builds the adapter with no data, hooks up contact, child, long-press and load-more
     * listeners, then starts the first load with the spinner shown.
     */
    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Tapping a contact dials it and reports the call; long-pressing opens a four-label tag
        // menu attached to that contact's view.
        mAdapter = new BusinessAdapter(null, new BusinessAdapter.ContactsItemListener() {
            @Override
            public void itemClickListener(int position, BusinessModel.BizContact contact) {
                // callNumber takes no argument, so the number to dial is stored in the inherited
                // number field first; setCallStatus is sent right away and does not wait for the
                // call to end.
                number = contact.getMobile();
                callNumber();
                setCallStatus(position, contact);
            }

            @Override
            public void itemLongClickListener(int position, View v, final BusinessModel.BizContact contact) {

                String[] strings = {"真实有效", "空号停机", "无人接听", "号不对人"};
                new XPopup.Builder(mContext)
                        .hasShadowBg(false)
                        .atView(v)
                        .asAttachList(strings, null,
                                new OnSelectListener() {
                                    @Override
                                    public void onSelect(int pos, String text) {
                                        // Menu index is 0-based and tag codes start at 1: choosing
                                        // the third label (pos 2) sends tagcode 3.
                                        addTag(position, contact, pos + 1);
                                    }
                                })
                        .show();
            }
        });

        // Only the get-contacts button is handled here; clicks on other child views fall through
        // without effect.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                //多个子控件的点击事件
                if (getList() == null || position >= getList().size()) {
                    return;
                }
                // The bounds check above keeps this from throwing when the position no longer
                // exists in the current list.
                final BusinessModel business = getList().get(position);
                if (business == null) {
                    return;
                }
                if (view.getId() == R.id.btn_get_contacts) {
                    // Requires loaded permissions with s_gain equal to 1; otherwise, including
                    // while actionCodeModel is still null, the no-permission dialog is shown.
                    if (actionCodeModel != null && actionCodeModel.getChance().getS_gain() == 1) {
                        OkGo.<CommonResponse<BusinessModel>>get(Constants.BUSINESS_GET_CONTACTS)
                                .params("chance_id", business.getId())
                                .execute(new JsonCallback<CommonResponse<BusinessModel>>(mContext) {
                                    @Override
                                    public void onSuccess(Response<CommonResponse<BusinessModel>> response) {
                                        super.onSuccess(response);
                                        // The returned record is passed only as the change payload
                                        // for that row; the entry held in getList() is not
                                        // replaced here.
                                        BusinessModel business = response.body().data;
                                        mAdapter.notifyItemChanged(position, business);
                                    }
                                });
                    } else
                        showNoPDialog();
                }
            }
        });

        // Long-pressing a row asks for confirmation before deleting it; returning true consumes
        // the long press.
        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                //用于删除数据
                String company = getList().get(position).getCompany();
                new DialogCommon(mContext, new DialogCommon.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Uses the position captured when the dialog opened; the dialog closes
                        // right after the request is sent, not after it completes.
                        del(position);
                        dialog.dismiss();
                    }
                }).setTitle("删除商机")
                        .setContent("您确认要删除 " + company + " 吗？")
                        .setContentGravity(Gravity.CENTER_HORIZONTAL)
                        .show();
                return true;
            }
        });
        // Load-more is tied to this RecyclerView so scrolling to the end calls
        // onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        //下拉刷新的颜色变化
        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        mRefreshLayout.setOnRefreshListener(this);
        // Spinner first, then the load; onFinish turns the spinner off whatever the outcome.
        setRefreshing(true);
        onRefresh();
    }

    /**
     * Loads the first page for the current filters. With FIRST_CACHE_THEN_REQUEST a cached reply
     * can arrive before the network one; onCacheSuccess forwards it to onSuccess so both take the
     * same path, and the network data then replaces the cached data.
     */
    @Override
    public void onRefresh() {
        CheckClickPermission();
        LogFileUtils.e("商机 请求", "url:" + Constants.BUSINESS_LIST + ", 入参：" + JSON.toJSONString(getFilterParams()));
        OkGo.<CommonResponse<List<BusinessModel>>>get(Constants.BUSINESS_LIST)
                .params(getFilterParams())
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<BusinessModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<BusinessModel>>> response) {
                        super.onSuccess(response);
                        LogFileUtils.e("商机 返回", JSON.toJSONString(response.body()));
                        List<BusinessModel> list = response.body().data;
                        // Non-empty result: show the filter bar, replace the list, stop load-more
                        // if the page does not fill the screen, and reset paging so the next
                        // load-more asks for p=2.
                        if (list != null && list.size() > 0) {
                            mLlFilterBar.setVisibility(View.VISIBLE);
                            mAdapter.setNewData(list);
                            mAdapter.disableLoadMoreIfNotFullPage();
                            currentPage = 2;
                        } else {

                            // Empty result with every filter at its default (0, -1, 0, 0) means
                            // there are no records at all, so the filter bar is hidden and the add
                            // guide is shown. If any filter is set, for example mCallStatus = 2,
                            // the filters exclude everything: the bar stays visible so they can be
                            // changed, and the no-data view is shown.
                            if (mGettime == 0
                                    && mCallStatus == -1
                                    && mFrom == 0
                                    && mGotContacts == 0) {
                                mLlFilterBar.setVisibility(View.GONE);
                                showGuide();
                            } else {
                                mAdapter.setNewData(null);
                                showNoData();
                            }
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<BusinessModel>>> response) {
                        onSuccess(response);
                    }

                    // Runs after success and after error alike, so footers are cleared and the
                    // spinner always stops.
                    @Override
                    public void onFinish() {
                        mAdapter.removeAllFooterView();
                        setRefreshing(false);
                    }
                });
    }

    /**
     * Requests the next page with the same filters plus p=currentPage. NO_CACHE makes every
     * appended page come from the server. Example: right after a refresh this asks for p=2 and, if
     * rows come back, currentPage becomes 3.
     */
    @Override
    public void onLoadMoreRequested() {
        OkGo.<CommonResponse<List<BusinessModel>>>get(Constants.BUSINESS_LIST)
                .params(getFilterParams())
                .params("p", currentPage)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<CommonResponse<List<BusinessModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<BusinessModel>>> response) {
                        List<BusinessModel> list = response.body().data;
                        // An empty page calls loadMoreEnd, which stops further load-more requests
                        // until the next refresh replaces the data.
                        if (list != null && list.size() > 0) {
                            mAdapter.loadMoreComplete();
                            currentPage++;
                            mAdapter.addData(list);
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }

                    // loadMoreFail leaves paging where it was so the same page can be retried; the
                    // exception message is shown in a snackbar.
                    @Override
                    public void onError(Response<CommonResponse<List<BusinessModel>>> response) {
                        mAdapter.loadMoreFail();
                        Snackbar.make(mRecyclerView, response.getException().getMessage(), Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * All four filters are always sent, defaults included, under the server keys date_range,
     * call_status, from and got_contacts.
     */
    private HttpParams getFilterParams() {
        HttpParams params = new HttpParams();
        params.put("date_range", mGettime);
        params.put("call_status", mCallStatus);
        params.put("from", mFrom);
        params.put("got_contacts", mGotContacts);
        return params;
    }

    /**
     * Clears the list and shows the add guide as the empty view. Its btn_add_now goes through the
     * debounced onClick and takes the same permission-checked path as the header action.
     */
    private void showGuide() {
        mAdapter.setNewData(null);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.include_empty_business, (ViewGroup) mRecyclerView.getParent(), false);
        applyDebouncingClickListener(view.findViewById(R.id.btn_add_now));
        mAdapter.setEmptyView(view);
    }

    /**
     * Uses the inherited inflater; the filter bar is left as it is, so the filters can still be
     * changed.
     */
    private void showNoData() {
        View view = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.setEmptyView(view);
    }

    /**
     * Each filter popup follows the same pattern: a label array matched by index to a code array,
     * where index 0 means "no filter" and restores the default label. A pick stores the code,
     * updates the label and refreshes.
     */
    private void showGettimePopup() {
        final String[] arrGettime = StringUtils.getStringArray(R.array.arr_clue_gettime);
        // Matched by index to arr_clue_gettime: picking position 2 sets mGettime to -1, and
        // position 5 sets it to 7.
        final int[] arrGettimeCode = {0, 1, -1, -2, 3, 7};
        // checkedPosition only reaches the popup when it is first built, because later opens reuse
        // the cached instance.
        final int checkedPosition = ArrayUtils.indexOf(arrGettimeCode, mGettime);
        if (mGettimePopup == null) {
            mGettimePopup = showFilterPopup(arrGettime, checkedPosition, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int pos, String text) {
                    mGettime = arrGettimeCode[pos];
                    if (pos == 0) {
                        mTvGettime.setText(getString(R.string.filter_clue_gettime));
                    } else {
                        mTvGettime.setText(arrGettime[pos]);
                    }
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mGettimePopup.show();
    }

    private void showCallStatusPopup() {
        final String[] arrCallStatus = {"不限", getString(R.string.status_called), getString(R.string.status_no_call)};
        // -1 is the field's starting value, so at first the check mark lands on position 0.
        // Picking position 2 sets mCallStatus to 0.
        final int[] arrCallStatusCode = {-1, 2, 0};
        final int checkedPosition = ArrayUtils.indexOf(arrCallStatusCode, mCallStatus);
        if (mCallStatusPopup == null) {
            mCallStatusPopup = showFilterPopup(arrCallStatus, checkedPosition, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int pos, String text) {
                    mCallStatus = arrCallStatusCode[pos];
                    if (pos == 0) {
                        mTvCallStatus.setText(getString(R.string.filter_clue_call));
                    } else {
                        mTvCallStatus.setText(arrCallStatus[pos]);
                    }
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mCallStatusPopup.show();
    }

    private void showFromPopup() {
        final String[] arrFrom = {"不限", getString(R.string.clue_from1), getString(R.string.clue_from3)};
        // Position 2 maps to code 3, so codes are not the same as positions here.
        final int[] arrFromCode = {0, 1, 3};
        final int checkedPosition = ArrayUtils.indexOf(arrFromCode, mFrom);
        if (mFromPopup == null) {
            mFromPopup = showFilterPopup(arrFrom, checkedPosition, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int pos, String text) {
                    mFrom = arrFromCode[pos];
                    if (pos == 0) {
                        mTvFrom.setText(getString(R.string.filter_clue_from));
                    } else {
                        mTvFrom.setText(arrFrom[pos]);
                    }
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mFromPopup.show();
    }

    private void showGotContactsPopup() {
        final String[] arrGotContacts = StringUtils.getStringArray(R.array.arr_got_contacts);
        // Codes equal positions, so picking position 1 sends got_contacts = 1.
        final int[] arrGotContactsCode = {0, 1, 2};
        final int checkedPosition = ArrayUtils.indexOf(arrGotContactsCode, mGotContacts);
        if (mGotContactsPopup == null) {
            mGotContactsPopup = showFilterPopup(arrGotContacts, checkedPosition, new CustomTopListPopup.OnSelectListener() {
                @Override
                public void onSelect(int pos, String text) {
                    mGotContacts = arrGotContactsCode[pos];
                    if (pos == 0) {
                        mTvGotContacts.setText(getString(R.string.filter_got_contacts));
                    } else {
                        mTvGotContacts.setText(arrGotContacts[pos]);
                    }
                    setRefreshing(true);
                    onRefresh();
                }
            });
        }
        mGotContactsPopup.show();
    }

    /**
     * Builds a list popup anchored under the filter bar with the given check mark and listener but
     * does not show it; the caller keeps the instance and calls show.
     */
    private CustomTopListPopup showFilterPopup(String[] items, int checkedPosition, CustomTopListPopup.OnSelectListener onSelectListener) {
        return (CustomTopListPopup) new XPopup.Builder(mContext)
                .atView(mLlFilterBar)
                .asCustom(new CustomTopListPopup(mContext)
                        .setStringData(items)
                        .setCheckedPosition(checkedPosition)
                        .setOnSelectListener(onSelectListener));
    }

    /**
     * Reports that this contact was dialled. On success it sets call_status to 1 on the
     * BusinessModel object held in the adapter list, so the redrawn row reads the new value.
     */
    private void setCallStatus(final int position, BusinessModel.BizContact contact) {

        final BusinessModel business = getList().get(position);

        OkGo.<CommonResponse<String>>post(Constants.BUSINESS_CALL_STATUS)
                .params("chance_id", business.getId())
                .params("tel", contact.getMobile())
                .execute(new JsonCallback<CommonResponse<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        business.setCall_status(1);
                        mAdapter.notifyItemChanged(position, business);
                    }
                });
    }

    /**
     * Sends the chosen tag for one contact of the record, shows the server message, and redraws
     * the row with the returned record as the payload.
     */
    private void addTag(final int position, BusinessModel.BizContact contact, int tagcode) {

        BusinessModel business = getList().get(position);

        OkGo.<CommonResponse<BusinessModel>>post(Constants.BUSINESS_ADD_TAG)
                .params("chance_id", business.getId())
                .params("tel", contact.getMobile())
                .params("tagcode", tagcode)
                .execute(new JsonCallback<CommonResponse<BusinessModel>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<BusinessModel>> response) {
                        super.onSuccess(response);
                        BusinessModel newBusiness = response.body().data;
                        ToastUtils.showShort(mContext, response.body().msg);
                        mAdapter.notifyItemChanged(position, newBusiness);
                    }
                });
    }

    /**
     * Deletes the record at this position by its id. The row is removed unless the reply code is
     * 4001, and the server message is shown in both cases. When the last row goes, the no-data
     * view replaces the list.
     */
    private void del(final int position) {
        OkGo.<CommonResponse<Void>>get(Constants.BUSINESS_DEL)
                .params("chance_id", getList().get(position).getId())
                .execute(new JsonCallback<CommonResponse<Void>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<Void>> response) {
                        super.onSuccess(response);
                        if (response.body().code != 4001) {
                            mAdapter.remove(position);
                        }
                        ToastUtils.showShort(mContext, response.body().msg);
                        if (mAdapter.getData().size() == 0) {
                            showNoData();
                        }
                    }
                });
    }

    /**
     * Empty: this fragment adds nothing to the afterCall hook.
     */
    @Override
    protected void afterCall() {

    }

    /**
     * The adapter's own backing list, so adapter positions index straight into it.
     */
    protected List<BusinessModel> getList() {
        return mAdapter.getData();
    }

    /**
     * Registers the views with a shared 800 ms global debounce, so a quick double tap on any of
     * them triggers onClick once.
     */
    public void applyDebouncingClickListener(View... views) {
        ClickUtils.applyGlobalDebouncing(views, 800, this);
    }

    /**
     * Posting to the layout's queue defers the change until the view processes its pending work,
     * so calls made during setup still take effect.
     */
    private void setRefreshing(final boolean refreshing) {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    /**
     * Checks the image-recognition account before picking an image. On success the picker opens.
     * On an ErrCodeException that FuncHelper.handleExceptions did not handle, a dialog shows the
     * server message and its button opens RechargeActivity.
     */
    private void checkOcrAccount() {
        OkGo.<CommonResponse<String>>get(Constants.OCR_CHECK)
                .execute(new JsonCallback<CommonResponse<String>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<String>> response) {
                        super.onSuccess(response);
                        initImagePicker();
                    }

                    @Override
                    public void onError(Response<CommonResponse<String>> response) {
                        Throwable ex = response.getException();
                        if (!FuncHelper.handleExceptions(mContext, ex, true)) {
                            if (ex instanceof ErrCodeException) {
                                new DialogCommon(mContext, new DialogCommon.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        RechargeActivity.run(mContext);
                                    }
                                }).setTitle("图片识别")
                                        .setPositiveButton("去充值")
                                        .setContent(((ErrCodeException) ex).getResponse().msg)
                                        .setContentGravity(Gravity.CENTER_HORIZONTAL)
                                        .show();
                            }
                        }
                    }
                });
    }

    /**
     * Configures the shared ImagePicker instance for a single image, with a camera option and no
     * crop, then starts the grid with request code 100, which onActivityResult matches.
     */
    private void initImagePicker() {

        mImagePicker = ImagePicker.getInstance();
        mImagePicker.setImageLoader(new PickerImageLoader());
        mImagePicker.setShowCamera(true);  //显示拍照按钮
        mImagePicker.setCrop(false);        //不裁剪（单选才有效）
        mImagePicker.setMultiMode(false);

        startActivityForResult(new Intent(mContext, ImageGridActivity.class), 100);
    }

    /**
     * Delivered on the main thread; only events whose data is "business" reload this list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(RefreshListEvent event) {
        if ("business".equals(event.getData())) {
            onRefresh();
        }
    }

    /**
     * Filter tabs open their popups. The guide button and the header action share one branch that
     * needs s_add equal to 1. In AddCluePopup, code 1 opens the add form, and any other code goes
     * through checkOcrAccount and then the image picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_filter_gettime:
                showGettimePopup();
                break;
            case R.id.ll_filter_call:
                showCallStatusPopup();
                break;
            case R.id.ll_filter_from:
                showFromPopup();
                break;
            case R.id.ll_filter_contact:
                showGotContactsPopup();
                break;
            case R.id.btn_add_now:
            case R.id.ll_action:
                if (actionCodeModel != null && actionCodeModel.getChance().getS_add() == 1)
                    new XPopup.Builder(mContext)
                            .asCustom(new AddCluePopup(mContext)
                                    .setOnSelectListener(new AddCluePopup.OnSelectListener() {
                                        @Override
                                        public void onSelect(int code) {
                                            switch (code) {
                                                case 1:
                                                    ActivityUtils.startActivity(AddBusinessActivity.class);
                                                    break;
                                                default:
                                                    checkOcrAccount();
                                                    break;
                                            }
                                        }
                                    }))
                            .show();
                else {
                    showNoPDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on picker results for request 100. The first selected image's path is handed to
     * ImportBusinessActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (intent != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) intent.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                ImageItem imageItem = images.get(0);
                String url = imageItem.path;
                ImportBusinessActivity.runActivity(mContext, url);
            }
        }
    }

    /**
     * Balances the register call made in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns on the immersion bar for this fragment.
     */
    @Override
    public boolean immersionBarEnabled() {
        return true;
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
