/*
 * Shows the user's business leads in a paged list that can be filtered by fetch time, call status,
 * source and whether contacts exist. Each filter popup writes an int code into its field, and both
 * onRefresh and onLoadMoreRequested send all four codes through getFilterParams, so a filter
 * change followed by onRefresh restarts from the first page. Tapping a contact dials it and
 * reports the call, long-pressing a contact posts a tag, and long-pressing a row deletes it after
 * confirmation. New leads come from AddBusinessActivity, whose RefreshListEvent reloads this list,
 * or from a picked image handed to ImportBusinessActivity.
 */
package cn.mimeria.app.activity.business;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.BusinessAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.event.RefreshListEvent;
import cn.mimeria.app.models.BusinessModel;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.PickerImageLoader;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.AddCluePopup;
import cn.mimeria.app.views.CustomTopListPopup;
import cn.mimeria.app.views.DialogCommon;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ArrayUtils;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商机列表
 *
 */
public class BusinessActivity extends RecyclerViewActivity {

	private final String TAG = this.getClass().getSimpleName();
	LinearLayout mLlFilterBar;
	TextView mTvGettime;
	TextView mTvCallStatus;
	TextView mTvFrom;
	TextView mTvGotContacts;
	/**
	 * Filter codes are sent as date_range, call_status, from and got_contacts. Their starting
	 * values (0, -1, 0, 0) match the first, unrestricted entry of each popup, and onRefresh uses
	 * that exact combination to tell an account with no leads from an empty filtered result.
	 */
	private int mGettime;
	private int mCallStatus = -1;
	private int mFrom;
	private int mGotContacts;
	/**
	 * 获取时间筛选
	 */
	private CustomTopListPopup mGettimePopup;
	/**
	 * 拨打状态筛选
	 */
	private CustomTopListPopup mCallStatusPopup;
	/**
	 * 来源筛选
	 */
	private CustomTopListPopup mFromPopup;
	/**
	 * 是否有联系方式
	 */
	private CustomTopListPopup mGotContactsPopup;
	/**
	 * Shared ImagePicker instance, configured in initImagePicker each time an import starts.
	 */
	private ImagePicker mImagePicker;

	public static void runActivity(Context context){
		context.startActivity(new Intent(context, BusinessActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		// Pairs with unregisterEventBus in onDestroy, so refreshList receives events for the whole
		// life of the screen.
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
		mAdapter = new BusinessAdapter(null, new BusinessAdapter.ContactsItemListener() {
			@Override
			public void itemClickListener(int position, BusinessModel.BizContact bizContact) {
				// number is a base-class field read by callNumber, so it has to be set first.
				// setCallStatus then reports the call for this row.
				number = bizContact.getMobile();
				callNumber();
				setCallStatus(position, bizContact);
			}

			@Override
			public void itemLongClickListener(int position, View view, BusinessModel.BizContact bizContact) {
				String[] str = {"真实有效", "空号停机", "无人接听", "号不对人"};
				new XPopup.Builder(BusinessActivity.this)
						.hasShadowBg(false)
						.atView(view)
						.asAttachList(str, null, new OnSelectListener() {
							@Override
							public void onSelect(int tag, String text) {
								// Menu indexes 0 to 3 become tag codes 1 to 4. For example,
								// choosing "无人接听" (index 2) sends tagcode 3.
								addTag(position, bizContact, tag + 1);
							}
						}).show();
			}
		});
		mItemLongClickable = true;
		mItemChildClickable = true;
		// Both onRefresh and onLoadMoreRequested request this URL.
		mUrl = Constants.BUSINESS_LIST;
		applyDebouncingClickListener(
				findViewById(R.id.ll_filter_gettime),
				findViewById(R.id.ll_filter_call),
				findViewById(R.id.ll_filter_from),
				findViewById(R.id.ll_filter_contact)
		);
	}

	@Override
	protected void afterCall() {

	}

	@Override
	protected void itemChildClick(BaseQuickAdapter adapter, View view, int position) {
		// Drops a position that no longer maps to a loaded row, for instance after a refresh
		// replaced the list.
		if(getList() == null || position >= getList().size()){
			return;
		}

		BusinessModel business = getList().get(position);
		if(business == null){
			return;
		}

		switch (view.getId()){
			case R.id.btn_get_contacts:
				// Asks the server for this lead's contacts. The returned model is handed to the
				// adapter as the change payload for the tapped row; the list entry itself is not
				// replaced here.
				OkGo.<CommonResponse<BusinessModel>>get(Constants.BUSINESS_GET_CONTACTS)
						.params("chance_id", business.getId())
						.execute(new JsonCallback<CommonResponse<BusinessModel>>(BusinessActivity.this) {
							@Override
							public void onSuccess(Response<CommonResponse<BusinessModel>> response) {
								super.onSuccess(response);
								BusinessModel businessModel = response.body().data;
								mAdapter.notifyItemChanged(position, businessModel);
							}
						});
				break;

			default:
				break;
		}
	}

	@Override
	protected void itemLongClick(BaseQuickAdapter adapter, View view, int position) {
		BusinessModel business = getList().get(position);
		String company = business.getCompany();

		// The dialog names the company. Only the confirm callback deletes, using the position
		// captured at long-press time.
		new DialogCommon(this, new DialogCommon.OnClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				del(position);
				dialog.dismiss();
			}
		}).setTitle("删除商机").setContent("您确认要删除 " + company + " 吗？").setContentGravity(Gravity.CENTER_HORIZONTAL).show();
	}

	@Override
	public void onRefresh() {
		OkGo.<CommonResponse<List<BusinessModel>>>get(mUrl)
				.params(getFilterParams())
				.execute(new JsonCallback<CommonResponse<List<BusinessModel>>>(this) {
					@Override
					public void onSuccess(Response<CommonResponse<List<BusinessModel>>> response) {
						super.onSuccess(response);
						List<BusinessModel> res = response.body().data;
						// A non-empty first page replaces the adapter data and sets currentPage to
						// 2, the next page onLoadMoreRequested will ask for.
						// disableLoadMoreIfNotFullPage stops paging when these rows do not fill
						// the list.
						if(res != null && res.size() > 0){
							mLlFilterBar.setVisibility(View.VISIBLE);
							mAdapter.setNewData(res);
							mAdapter.disableLoadMoreIfNotFullPage();
							currentPage = 2;
						}else{
							// All filters at their defaults means there are no leads at all, so
							// the filter bar is hidden and the guide with its add button is shown.
							// Any active filter instead gets the plain empty view, which keeps the
							// filters reachable.
							if(mGettime == 0 && mCallStatus == -1 && mFrom == 0 && mGotContacts == 0){
								mLlFilterBar.setVisibility(View.GONE);
								showGuide();
							}else{
								showEmpty("");
							}
						}
					}

					@Override
					public void onFinish() {
						// Runs after success or error, so the refresh indicator stops either way.
						refreshFinish();
					}
				});
	}

	@Override
	public void onLoadMoreRequested() {
		// Same filters as onRefresh plus page number p, with caching off so each page comes from
		// the server. currentPage is not changed in this method.
		OkGo.<CommonResponse<List<BusinessModel>>>get(mUrl)
				.params(getFilterParams())
				.params("p", currentPage)
				.cacheMode(CacheMode.NO_CACHE)
				.execute(new JsonCallback<CommonResponse<List<BusinessModel>>>(this) {
					@Override
					public void onSuccess(Response<CommonResponse<List<BusinessModel>>> response) {
						List<BusinessModel> res = response.body().data;
						loadMoreSuccess(res);
					}

					@Override
					public void onError(Response<CommonResponse<List<BusinessModel>>> response) {
						loadMoreError(response.getException().getMessage());
					}
				});
	}

	/**
	 * 根据筛选条件获取 HttpParams
	 */
	private HttpParams getFilterParams(){
		// All four filters are sent every time, including defaults such as call_status -1, so the
		// server sees the full filter state on each request.
		HttpParams params = new HttpParams();
		params.put("date_range", mGettime);
		params.put("call_status", mCallStatus);
		params.put("from", mFrom);
		params.put("got_contacts", mGotContacts);

		return params;
	}

	/**
	 * 显示引导页
	 */
	private void showGuide(){
		// Clears the rows before installing the guide as the empty view. Its btn_add_now button is
		// routed through onClick to actionTextClick.
		mAdapter.setNewData(null);
		View viewEmpty = getLayoutInflater().inflate(R.layout.include_empty_business, (ViewGroup) mRecyclerView.getParent(), false);
		applyDebouncingClickListener(viewEmpty.findViewById(R.id.btn_add_now));
		mAdapter.setEmptyView(viewEmpty);
	}

	/**
	 * 获取时间筛选弹窗
	 */
	private void showGettimePopup() {

		final String[] arrGettime = StringUtils.getStringArray(R.array.arr_clue_gettime);
		// Codes line up by index with arr_clue_gettime, so that string array must keep six entries
		// in this order.
		final int[] arrGettimeCode = {0, 1, -1, -2, 3, 7};

		// Finds the list index of the current code; for example, mGettime -1 gives index 2. The
		// index reaches the popup only when the popup is first built, and later shows reuse that
		// popup's own state.
		int checkedPosition = ArrayUtils.indexOf(arrGettimeCode, mGettime);

		if (mGettimePopup == null) {
			mGettimePopup = showFilterPopup(arrGettime, checkedPosition, new CustomTopListPopup.OnSelectListener() {
				@Override
				public void onSelect(int position, String data) {
					mGettime = arrGettimeCode[position];

					// Index 0 is the unrestricted entry, so it restores the bar's default label
					// instead of showing the chosen text.
					mTvGettime.setText(position == 0 ? getString(R.string.filter_clue_gettime) : arrGettime[position]);

					// Shows the spinner and reloads from the first page with the new code.
					setRefreshing(true);
					onRefresh();
				}
			});
		}
		mGettimePopup.show();
	}

	/**
	 * 显示拨打状态筛选弹窗
	 */
	private void showCallStatusPopup() {

		final String[] arrCallStatus = {"不限", getString(R.string.status_called), getString(R.string.status_no_call)};
		// -1 means any status and matches the field's starting value, so the first show checks
		// index 0. 2 and 0 are the codes sent for called and not called.
		final int[] arrCallStatusCode = {-1, 2, 0};

		int checkedPosition = ArrayUtils.indexOf(arrCallStatusCode, mCallStatus);

		if (mCallStatusPopup == null) {
			mCallStatusPopup = showFilterPopup(arrCallStatus, checkedPosition, new CustomTopListPopup.OnSelectListener() {
				@Override
				public void onSelect(int position, String data) {
					mCallStatus = arrCallStatusCode[position];

					mTvCallStatus.setText(position == 0 ? getString(R.string.filter_clue_call) : arrCallStatus[position]);

					setRefreshing(true);
					onRefresh();
				}
			});
		}
		mCallStatusPopup.show();
	}

	/**
	 * 显示来源筛选弹窗
	 */
	private void showFromPopup() {

		final String[] arrFrom = {"不限", getString(R.string.clue_from1), getString(R.string.clue_from3)};
		// Source codes skip 2: index 2 in the popup sends from=3.
		final int[] arrFromCode = {0, 1, 3};

		int checkedPosition = ArrayUtils.indexOf(arrFromCode, mFrom);

		if (mFromPopup == null) {
			mFromPopup = showFilterPopup(arrFrom, checkedPosition, new CustomTopListPopup.OnSelectListener() {
				@Override
				public void onSelect(int position, String data) {
					mFrom = arrFromCode[position];

					mTvFrom.setText(position == 0 ? getString(R.string.filter_clue_from) : arrFrom[position]);

					setRefreshing(true);
					onRefresh();
				}
			});
		}
		mFromPopup.show();
	}

	/**
	 * 显示是否有联系方式筛选弹窗
	 */
	private void showGotContactsPopup() {

		final String[] arrGotContacts = StringUtils.getStringArray(R.array.arr_got_contacts);
		// Codes equal the array index, so arr_got_contacts must have exactly three entries.
		final int[] arrGotContactsCode = {0, 1, 2};

		int checkedPosition = ArrayUtils.indexOf(arrGotContactsCode, mGotContacts);

		if (mGotContactsPopup == null) {
			mGotContactsPopup = showFilterPopup(arrGotContacts, checkedPosition, new CustomTopListPopup.OnSelectListener() {
				@Override
				public void onSelect(int position, String data) {
					mGotContacts = arrGotContactsCode[position];

					mTvGotContacts.setText(position == 0 ? getString(R.string.filter_got_contacts) : arrGotContacts[position]);

					setRefreshing(true);
					onRefresh();
				}
			});
		}
		mGotContactsPopup.show();
	}

	private CustomTopListPopup showFilterPopup(final String[] arr, int checkedPosition, CustomTopListPopup.OnSelectListener onSelectListener){

		// Builds the popup anchored under the filter bar but does not show it. Callers keep the
		// result and call show themselves.
		return (CustomTopListPopup) new XPopup.Builder(this)
				.atView(mLlFilterBar)
				.asCustom(new CustomTopListPopup(this)
						.setStringData(arr)
						.setCheckedPosition(checkedPosition)
						.setOnSelectListener(onSelectListener));
	}

	/**
	 * 上报拨打状态
	 *
	 * @param position
	 * @param bizContact
	 */
	private void setCallStatus(final int position, BusinessModel.BizContact bizContact) {
		// The row is read before the request so that the success handler updates this same object.
		// Its call_status becomes 1 locally, and the row is redrawn with the object as payload.
		BusinessModel businessModel = getList().get(position);
		OkGo.<CommonResponse<String>>post(Constants.BUSINESS_CALL_STATUS)
				.params("chance_id", businessModel.getId())
				.params("tel", bizContact.getMobile())
				.execute(new JsonCallback<CommonResponse<String>>(this) {
					@Override
					public void onSuccess(Response<CommonResponse<String>> response) {
						super.onSuccess(response);
						businessModel.setCall_status(1);
						mAdapter.notifyItemChanged(position, businessModel);
					}
				});
	}

	/**
	 * 添加标记
	 *
	 * @param position
	 * @param bizContact
	 * @param tag
	 */
	private void addTag(int position, BusinessModel.BizContact bizContact, int tag) {
		// The response model goes to the adapter only as the change payload for this row. The
		// toast shows the server's message.
		BusinessModel businessModel = getList().get(position);
		OkGo.<CommonResponse<BusinessModel>>post(Constants.BUSINESS_ADD_TAG)
				.params("chance_id", businessModel.getId())
				.params("tel", bizContact.getMobile())
				.params("tagcode", tag)
				.execute(new JsonCallback<CommonResponse<BusinessModel>>(this) {
					@Override
					public void onSuccess(Response<CommonResponse<BusinessModel>> response) {
						super.onSuccess(response);
						BusinessModel businessModel = response.body().data;
						ToastUtils.showShort(BusinessActivity.this, response.body().msg);
						mAdapter.notifyItemChanged(position, businessModel);
					}
				});
	}

	/**
	 * 删除
	 *
	 * @param position
	 */
	private void del(int position) {
		// Deletes on the server first. The row is removed from the adapter only on success, and an
		// emptied list then switches to the empty view.
		OkGo.<CommonResponse<Void>>get(Constants.BUSINESS_DEL).params("chance_id", getList().get(position).getId())
				.execute(new JsonCallback<CommonResponse<Void>>(this) {
					@Override
					public void onSuccess(Response<CommonResponse<Void>> response) {
						super.onSuccess(response);
						mAdapter.remove(position);

						ToastUtils.showShort(BusinessActivity.this, response.body().msg);
						if(mAdapter.getData().size() == 0){
							showEmpty("");
						}
					}
				});
	}

	protected List<BusinessModel> getList() {
		// Returns the adapter's live data, so removals through mAdapter.remove are seen by later
		// position lookups.
		return mAdapter.getData();
	}

	/**
	 * 标题栏按钮点击
	 * 弹出新增方式选择
	 */
	@Override
	protected void actionTextClick() {
		new XPopup.Builder(this)
				.asCustom(new AddCluePopup(this).setOnSelectListener(new AddCluePopup.OnSelectListener() {
					@Override
					public void onSelect(int position) {
						// Option 1 opens manual entry, and every other option goes to image
						// import.
						if(position == 1){
							// 主动录入
							ActivityUtils.startActivity(AddBusinessActivity.class);
						}else{
							initImagePicker();
						}
					}
				})).show();
	}

	/**
	 * 打开图片选择
	 */
	private void initImagePicker(){
		// ImagePicker is a shared singleton, so it is set up again here each time: single image,
		// no crop, camera tile shown.
		mImagePicker = ImagePicker.getInstance();
		mImagePicker.setImageLoader(new PickerImageLoader());
		mImagePicker.setShowCamera(true);
		mImagePicker.setCrop(false);
		mImagePicker.setMultiMode(false);

		// Request code 100 must match the check in onActivityResult.
		ActivityUtils.startActivityForResult(this, ImageGridActivity.class, 100);
	}

	/**
	 * 刷新列表
	 *
	 * @param event 事件
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void refreshList(RefreshListEvent event) {
		// Only events tagged "business", as posted by AddBusinessActivity after a save, reload
		// this list. Others are ignored.
		if("business".equals(event.getData())){
			onRefresh();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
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

			// Button on the guide view installed by showGuide.
			case R.id.btn_add_now:
				actionTextClick();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//添加图片返回
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
			// Only single selection is configured, so just the first item's path is passed on.
			ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
			ImportBusinessActivity.runActivity(this, images.get(0).path);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerEventBus in onCreate.
		unregisterEventBus();
	}
}
