/*
 * Shows the user's reminders as a paged, pull-to-refresh list and lets them open, add, edit, close
 * or delete one. Pages of ten come from the remind-list endpoint. onRefresh loads page 1 and
 * resets currentPage to 2, and onLoadMoreRequested appends from currentPage. A long press opens a
 * popup menu whose options post close or delete requests. A successful close reloads the list
 * through the handler, while a successful delete removes the row locally. Child screens all start
 * with request code 1 and report back through onActivityResult, where 100 updates one row and 200
 * reloads everything.
 */
package cn.mimeria.app.activity.remind;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.RemindAdapter;
import cn.mimeria.app.base.RecyclerViewActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.Remind;
import cn.mimeria.app.models.RemindJsonModel;
import cn.mimeria.app.models.RemindsModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ScreenUtils;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomPopWindow;
import cn.mimeria.app.views.DialogCommon;
import cn.mimeria.app.views.ReturnVisitRemindPopup;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.io.Serializable;
import java.util.List;

public class RemindActivity
        extends RecyclerViewActivity
        implements SwipeRefreshLayout.OnRefreshListener
{
    private final String TAG = RemindActivity.class.getSimpleName();
    /**
     * Keeps the most recent long-press menu so that a tap on any of its options can dismiss it
     * before acting.
     */
    private CustomPopWindow mCustomPopWindow;

    /**
     * Starts the list with no extras, so the notification popup in onCreate does not appear.
     */
    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, RemindActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);

        // Notification launches carry the reminder id (-1 when absent), a "from" marker, and the
        // time and content that the return-visit popup displays.
        int id = getIntent().getIntExtra("id", -1);
        String from = getIntent().getStringExtra("from");
        String time = getIntent().getStringExtra("time");
        String content = getIntent().getStringExtra("content");

        // Views and the adapter are built before initData, and the popup is shown last, over the
        // populated screen.
        initView();
        initData();

        // Only an exact "notification" marker triggers the popup; a null marker is rejected first.
        if(from != null && ("notification".equals(from))) {
            popRemindReturnVisit(id, time, content);
        }
    }

    /*
    收到消息后刷新列表
     */
    Boolean isShow = true;
    /**
     * Created with no explicit Looper while the activity is being constructed, so it runs on the
     * main thread, and messages sent from network callbacks reach the list there. A what of 1
     * shows the spinner and reloads page 1; other codes do nothing. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if(message.what == 1){
                setRefreshing(true);
                onRefresh();
            }
            return false;
        }
    });

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.mine_remind));

        // Makes the base class's action area visible; the add button below opens the add screen
        // through actionClick.
        mLlAction.setVisibility(View.VISIBLE);
        findViewById(R.id.fab_add_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClick();
            }
        });

        // The adapter starts with no data, and onRefresh fills it.
        mAdapter = new RemindAdapter(null);
        // A tap opens the detail screen with the tapped model and its position. The detail screen
        // can hand both back with result 100, so that only this row is rebound.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<RemindsModel> data = adapter.getData();
                Intent intent = new Intent(RemindActivity.this, ShowRemindActivity.class);
                intent.putExtra("remind", (Serializable) data.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });

        mAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                List<RemindsModel> data = adapter.getData();

                View contentView = LayoutInflater.from(RemindActivity.this).inflate(R.layout.pop_menu_remind, null);
                TextView tv_no_remind = contentView.findViewById(R.id.tv_no_remind);

                // Together these two checks show the "no remind" option only when the reminder is
                // neither overdue nor closed. For example, is_overdue 0 and is_close 1 first shows
                // the option and then hides it. With is_overdue 1 and is_close 0, the option is
                // hidden and the else-if leaves it hidden.
                if (data.get(position).getIs_overdue() != 0) {
                    tv_no_remind.setVisibility(View.GONE);
                } else {
                    tv_no_remind.setVisibility(View.VISIBLE);
                }

                if (data.get(position).getIs_close() != 0) {
                    tv_no_remind.setVisibility(View.GONE);
                } else if (data.get(position).getIs_overdue() == 0) {
                    tv_no_remind.setVisibility(View.VISIBLE);
                }

                // One listener serves all three options and tells them apart by view id; position
                // and data are the values captured when the long press happened.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mCustomPopWindow != null) {
                            mCustomPopWindow.dissmiss();
                        }

                        switch (v.getId()) {
                            case R.id.tv_no_remind:
                                setNoRemind(position, data.get(position));
                                break;
                            case R.id.tv_edit_remind:
                                Intent intent = new Intent(RemindActivity.this, EditRemindActivity.class);
                                intent.putExtra("remind", (Serializable) data.get(position));
                                intent.putExtra("position", position);
                                startActivityForResult(intent, 1);
                                break;
                            case R.id.tv_del_remind:
                                // The delete request is sent only after the confirmation dialog's
                                // button is pressed, and that dialog is dismissed first.
                                new DialogCommon(RemindActivity.this, new DialogCommon.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        delRemind(position, data.get(position));
                                    }
                                }).setTitle("删除提醒").setContent("您确认要删除该条提醒吗？").setContentGravity(Gravity.CENTER_HORIZONTAL).show();
                                break;
                        }
                    }
                };
                contentView.findViewById(R.id.tv_no_remind).setOnClickListener(listener);
                contentView.findViewById(R.id.tv_edit_remind).setOnClickListener(listener);
                contentView.findViewById(R.id.tv_del_remind).setOnClickListener(listener);

                // The vertical offset comes from calculatePopWindowPos, while the horizontal
                // offset passed to showAsDropDown is a fixed 200 px.
                int[] pos = calculatePopWindowPos(view, contentView);
                // 创建并显示popWindow
                mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(
                        RemindActivity.this
                )
                        .setView(contentView)
                        .create()
                        .showAsDropDown(view, 200, pos[1]);
                // Returning true consumes the long press so it is not also handled as a normal
                // tap.
                return true;
            }
        });
    }

    /*
    点击事件响应
    */
    @Override
    protected void itemClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the detail screen the same way the item click listener does, with request code 1,
        // so its result flows into onActivityResult.
        super.itemClick(adapter, view, position);
        List<RemindsModel> data = adapter.getData();
        Intent intent = new Intent(RemindActivity.this, ShowRemindActivity.class);
        intent.putExtra("remind", (Serializable) data.get(position));
        intent.putExtra("position", position);
        startActivityForResult(intent, 1);
    }

    /**
     * 确定弹出菜单弹出位置
     *
     * @param anchorView  呼出window的view
     * @param contentView window的内容布局
     * @return window显示的左上角的xOff, yOff坐标
     */
    private static int[] calculatePopWindowPos(final View anchorView, final View contentView) {
        // The two entries are x and y offsets in the form showAsDropDown takes, measured from the
        // anchor's bottom-left corner.
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        // measure(0, 0) passes UNSPECIFIED specs, so the content, which is not attached yet,
        // reports its natural size.
        contentView.measure(0, 0);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        final boolean isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            windowPos[0] = (screenWidth - windowWidth);
            windowPos[1] = -windowHeight - anchorHeight + 50;
        } else {
            windowPos[0] = (screenWidth - windowWidth);
            // When opening downward, -50 pulls the menu 50 px up so it overlaps the anchor's lower
            // edge.
            windowPos[1] = -50;
        }
        return windowPos;
    }

    @Override
    public void onRefresh() {
        // Always requests page 1 with 10 rows per page and replaces the adapter's data rather than
        // appending to it.
        OkGo.<CommonResponse<RemindJsonModel>>post(Constants.REMIND_LIST)
                .params("page", 1)
                .params("per_page", 10)
                .execute(new JsonCallback<CommonResponse<RemindJsonModel>>(this) {
                             @Override
                             public void onSuccess(Response<CommonResponse<RemindJsonModel>> response) {
                                 super.onSuccess(response);
                                 Log.e("REMIND_LIST", "" + String.valueOf(response.body()));
                                 if (response.body().code == 200) {
                                     RemindJsonModel data = response.body().data;
                                     List<RemindsModel> list = data.getData();

                                     // A non-empty first page sets currentPage to 2 so the next
                                     // load-more asks for page two. disableLoadMoreIfNotFullPage
                                     // turns load-more off when the rows do not fill the screen.
                                     if (list != null && list.size() > 0) {
                                         mAdapter.setNewData(list);
                                         mAdapter.disableLoadMoreIfNotFullPage();
                                         currentPage = 2;
                                     } else {
                                         // An empty page clears the list and shows the no-data
                                         // view; the non-200 branch below does the same after
                                         // showing the server's message.
                                         mAdapter.setNewData(null);
                                         showNoData();
                                     }
                                 } else {
                                     ToastUtils.showShort(RemindActivity.this, response.body().msg);
                                     mAdapter.setNewData(null);
                                     showNoData();
                                 }
                             }

                             @Override
                             public void onFinish() {
                                 super.onFinish();
                                 // onFinish runs after success or error, so refreshFinish is
                                 // reached either way.
                                 refreshFinish();
                             }
                         }
                );
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        // Requests page currentPage; the base class's loadMoreSuccess and loadMoreError handle the
        // returned list or the message.
        OkGo.<CommonResponse<RemindJsonModel>>post(Constants.REMIND_LIST)
                .params("page", currentPage)
                .params("per_page", 10)
                .execute(new JsonCallback<CommonResponse<RemindJsonModel>>(this) {
                             @Override
                             public void onSuccess(Response<CommonResponse<RemindJsonModel>> response) {
                                 super.onSuccess(response);
                                 Log.e("REMIND_LIST", "" + String.valueOf(response.body()));
                                 if (response.body().code == 200) {
                                     RemindJsonModel jsonModel = response.body().data;
                                     List<RemindsModel> list = jsonModel.getData();
                                     loadMoreSuccess(list);
                                 } else {
                                     loadMoreError(response.body().msg);
                                 }
                             }

                             @Override
                             public void onError(Response<CommonResponse<RemindJsonModel>> response) {
                                 super.onError(response);
                                 // Network failures report the exception's message through the
                                 // same load-more error path.
                                 loadMoreError(response.getException().getMessage());
                             }
                         }
                );
    }

    /**
     * 关闭提醒
     */
    private void setNoRemind(final int position, RemindsModel remind) {
        // Closing does not patch the row. On success it sends what == 1 to the handler, which
        // reloads the list from page 1 so the row's flags come back from the server.
        OkGo.<CommonResponse<Void>>post(Constants.REMIND_CLOSE)
                .params("remind_id", remind.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                             @Override
                             public void onSuccess(Response<CommonResponse<Void>> response) {
                                 super.onSuccess(response);
                                 if (response.body().code == 200) {
                                     ToastUtils.showShort(
                                             RemindActivity.this,
                                             response.body().msg
                                     );
                                     Message message = new Message();
                                     message.what = 1;
                                     handler.sendMessage(message);
                                 } else {
                                     ToastUtils.showShort(
                                             RemindActivity.this,
                                             response.body().msg
                                     );
                                 }
                             }

                             @Override
                             public void onError(Response<CommonResponse<Void>> response) {
                                 super.onError(response);
                                 ToastUtils.showShort(RemindActivity.this, "修改失败");
                             }

                             @Override
                             public void onFinish() {
                                 super.onFinish();
                             }
                         }
                );
    }

    /**
     * 设置删除
     */
    private void delRemind(final int position, RemindsModel remind) {
        // Removes the row at the long-pressed position only after the server confirms, without
        // reloading the list.
        OkGo.<CommonResponse<Void>>post(Constants.REMIND_DELETE)
                .params("remind_id", remind.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                             @Override
                             public void onSuccess(Response<CommonResponse<Void>> response) {
                                 super.onSuccess(response);
                                 if (response.body().code == 200) {
                                     ToastUtils.showShort(RemindActivity.this, "修改成功");
                                     // notifyDataSetChanged then rebinds every row after the
                                     // removal.
                                     mAdapter.remove(position);
                                     mAdapter.notifyDataSetChanged();
                                 } else {
                                     ToastUtils.showShort(
                                             RemindActivity.this,
                                             response.body().msg
                                     );
                                 }
                             }

                             @Override
                             public void onError(Response<CommonResponse<Void>> response) {
                                 super.onError(response);
                                 // On failure the list is left unchanged.
                                 ToastUtils.showShort(RemindActivity.this, "修改失败");
                             }

                             @Override
                             public void onFinish() {
                                 super.onFinish();
                             }
                         }
                );
    }

    @Override
    protected void actionClick() {
        // The add screen shares request code 1; a result of 200 from it reloads the list.
        Intent intent = new Intent(RemindActivity.this, AddRemindActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // Posting to the layout queues the change on the UI thread, behind any pending layout
        // work, including when it is called before the layout has been drawn.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void showNoData() {
        // The parent is passed only for layout parameters; attachToRoot is false because the
        // adapter places the view itself.
        View noData = getLayoutInflater().inflate(
                R.layout.include_no_data,
                (ViewGroup) mRecyclerView.getParent(), false
        );
        mAdapter.setEmptyView(noData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 covers the detail, edit and add screens. Result 100 carries the changed
        // reminder and its position, and passing the reminder as a payload rebinds only that row.
        // Result 200 reloads from page 1.
        if (requestCode == 1 && resultCode == 100) {
            // A missing position defaults to 0.
            int position = data.getIntExtra("position", 0);
            Remind remind = (Remind) data.getSerializableExtra("remind");

            if (mAdapter != null) {
                mAdapter.notifyItemChanged(position, remind);
            }
        } else if (requestCode == 1 && resultCode == 200) {
            setRefreshing(true);
            onRefresh();
        }
    }

    /**
     * 弹出式回访提醒
     * @param id 当前提醒id
     * @param time 提醒时间
     * @param content 提醒内容
     */
    private void popRemindReturnVisit(
            int id,
            String time,
            String content) {
        // Both the popup and its builder use the top activity from ActivityUtils rather than this
        // activity.
        ReturnVisitRemindPopup returnVisitRemindPopup = new ReturnVisitRemindPopup(ActivityUtils.getTopActivity());

        (new XPopup.Builder(ActivityUtils.getTopActivity())).setPopupCallback(new SimpleCallback() {
            @Override
            public void onCreated() {
                super.onCreated();
                returnVisitRemindPopup.setTime(time);
                returnVisitRemindPopup.setContent(content);
            }
            @Override
            public void onDismiss() {
                super.onDismiss();
                // The popup records which button closed it. "delay" sends a postpone request for
                // this reminder id, and "ok" does nothing further.
                String keyFlag = returnVisitRemindPopup.getKeyFlag();
                if(keyFlag.equals("ok")) {
                } else if(keyFlag.equals("delay")) {
                    runDelayRemind(id);
                }
            }
        }).asCustom(returnVisitRemindPopup).show();
    }

    private void runDelayRemind(int currentId) {
        // Sends the postpone request. A non-200 reply shows the server's message, while success
        // and network errors show nothing.
        OkGo.<CommonResponse<Void>>post(Constants.REMIND_DELAY)
                .params("remind_id", currentId)
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                             @Override
                             public void onSuccess(Response<CommonResponse<Void>> response) {
                                 super.onSuccess(response);
                                 if (response.body().code != 200) {
                                     ToastUtils.showShort(
                                             RemindActivity.this,
                                             response.body().msg);
                                 }
                             }

                             @Override
                             public void onError(Response<CommonResponse<Void>> response) {
                                 super.onError(response);
                             }
                         }
                );
    }
}
