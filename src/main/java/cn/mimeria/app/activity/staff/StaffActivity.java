/*
 * Shows the company's staff as a list fetched from Constants.COMPANY_STAFF_LIST, using the list
 * machinery inherited from RecyclerViewActivity. onRefresh loads the list with a cached-first
 * request and puts the head count into the title. A tap opens the edit screen for that staff
 * member. A long press on an enabled member asks for confirmation, then disables the account on
 * the server and in the local row. actionClick opens the add screen, and the floating button calls
 * it. initData runs on every resume, so it repeats each time the user comes back from the edit or
 * add screens.
 */
package cn.mimeria.app.activity.staff;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.StaffAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.StaffModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.DialogCommon;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import java.util.List;

/*
  【界面描述】
  1、员工列表
 */

public class StaffActivity extends RecyclerViewActivity {

    /**
     * 日志TAG
     */
    private final String TAG = StaffActivity.class.getSimpleName();

    /**
     * 启动 Activity
     *
     * @param context 上下文
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, StaffActivity.class));
    }

    /**
     * Activity创建时调用
     *
     * @param savedInstanceState 保存数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff);
        initView();
    }

    /**
     * Activity回到前台调用（手机屏幕亮屏也调用）
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Called here rather than in onCreate so it runs again each time the activity returns to
        // the foreground, for example after EditStaffActivity or AddStaffActivity finishes.
        initData();
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.mine_staff_manage));
        mLlAction.setVisibility(View.VISIBLE);

        // Created with null data; rows arrive later through setNewData in onRefresh.
        mAdapter = new StaffAdapter(null);

        // 是否响应子控件点击事件
        mItemChildClickable = false;
        // 是否支持控件长按事件
        mItemLongClickable = true;

        // onRefresh requests this URL.
        mUrl = Constants.COMPANY_STAFF_LIST;
        // Sends fab taps through the debounced listener to onClick below.
        applyDebouncingClickListener(findViewById(R.id.fab));
    }

    /**
     * 接口回调：刷新
     */
    @Override
    public void onRefresh() {

        // With FIRST_CACHE_THEN_REQUEST, OkGo first hands any cached copy to onCacheSuccess and
        // then the network result to onSuccess; onFinish ends the refresh state in either case.
        OkGo.<CommonResponse<List<StaffModel>>>get(mUrl)
                .cacheMode(CacheMode.FIRST_CACHE_THEN_REQUEST)
                .execute(new JsonCallback<CommonResponse<List<StaffModel>>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<StaffModel>>> response) {
                        super.onSuccess(response);

                        List<StaffModel> staffModelList = response.body().data;
                        // A null or empty list shows the empty view and leaves the title and the
                        // adapter data as they were. With five staff, the title becomes 员工管理(5人)
                        // and the five rows replace the old data.
                        if (staffModelList != null && staffModelList.size() > 0) {
                            setTitle("员工管理(" + staffModelList.size() + "人)");
                            mAdapter.setNewData(staffModelList);
                            // Set to 2 each time a non-empty result replaces the list.
                            currentPage = 2;
                        } else {
                            showEmpty("");
                        }
                    }

                    @Override
                    public void onCacheSuccess(Response<CommonResponse<List<StaffModel>>> response) {
                        // Only the first cached copy is rendered, by reusing onSuccess. Once
                        // isInitCache is true, later cached copies are ignored and only network
                        // results update the list.
                        if (!isInitCache) {
                            onSuccess(response);
                            isInitCache = true;
                        }
                    }

                    @Override
                    public void onFinish() {
                        refreshFinish();
                    }
                });
    }

    /**
     * 列表项点击响应事件
     *
     * @param adapter      适配器
     * @param adapterView  控件
     * @param viewPosition 位置
     */
    @Override
    protected void itemClick(BaseQuickAdapter adapter, View adapterView, int viewPosition) {

        List<StaffModel> staffModelList = adapter.getData();
        // Looks up the tapped row's model by position in the adapter's current data and passes it
        // directly to the edit screen.
        EditStaffActivity.runActivity(this, getString(R.string.title_edit_staff), staffModelList.get(viewPosition));
    }

    /**
     * 列表某项长按响应事件
     *
     * @param adapter      适配器
     * @param adapterView  控件
     * @param viewPosition 位置
     */
    @Override
    protected void itemLongClick(BaseQuickAdapter adapter, View adapterView, final int viewPosition) {

        List<StaffModel> staffModelList = adapter.getData();

        final StaffModel staffModel = staffModelList.get(viewPosition);
        // Only staff whose staff_enable is exactly "1" can be disabled. Any other value, including
        // null, returns without a dialog, so a row disabled below ignores further long presses.
        if (!"1".equals(staffModel.getStaff_enable())) {
            return;
        }

        DialogCommon dialogConfirm = new DialogCommon(this, new DialogCommon.OnClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                // The dialog closes before the request starts, so the callback never touches it.
                dialog.dismiss();
                // staff_id is the only parameter, and no cache mode is set for this request.
                OkGo.<CommonResponse<Void>>get(Constants.STAFF_DISABLE)
                        .params("staff_id", staffModel.getId())
                        .execute(new JsonCallback<CommonResponse<Void>>(StaffActivity.this) {
                            @Override
                            public void onSuccess(Response<CommonResponse<Void>> response) {
                                super.onSuccess(response);

                                // On success the row is updated locally instead of refetched:
                                // staff_enable becomes "0", only this position is rebound with the
                                // model as payload, and the toast shows the server's msg.
                                staffModel.setStaff_enable("0");
                                mAdapter.notifyItemChanged(viewPosition, staffModel);
                                ToastUtils.showShort(StaffActivity.this, response.body().msg);
                            }
                        });
            }
        });
        dialogConfirm
                .setTitle("停用员工帐号")
                .setContent("您确认要停用 " + staffModel.getStaff_name() + " 的帐号吗？")
                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                .show();
    }

    @Override
    protected void actionClick() {
        // Opens the add screen with its title; fab taps also reach this through onClick.
        AddStaffActivity.runActivity(this, getString(R.string.title_add_staff));
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then a fab tap is routed to actionClick.
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.fab) {
            actionClick();
        }
    }
}
