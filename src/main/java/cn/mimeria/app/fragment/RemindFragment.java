/*
 * Lists reminders kept in the local Realm database, with pull-to-refresh, an add button and a
 * long-press menu for turning a reminder off, editing it or deleting it. onRefresh reads every
 * stored reminder, copies them out of Realm and hands the copies to the adapter. Later changes go
 * through Realm transactions and then update the adapter row by position. Deleting also passes the
 * reminder's content and date with "del" to checkCalendarPermission. Child activities use request
 * code 1: result 100 redraws one row, and result 200 reloads everything.
 */
package cn.mimeria.app.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.remind.AddRemindActivity;
import cn.mimeria.app.activity.remind.EditRemindActivity;
import cn.mimeria.app.activity.remind.RemindActivity;
import cn.mimeria.app.adapter.RemindAdapter;
import cn.mimeria.app.base.PermissionFragment;
import cn.mimeria.app.models.Remind;
import cn.mimeria.app.models.RemindItem;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomPopWindow;
import cn.mimeria.app.views.DialogCommon;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RemindFragment extends PermissionFragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "RemindFragment";


    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView       mRecyclerView;
    private RemindAdapter      mRemindAdapter;
    /**
     * The long-press menu currently on screen, kept so that an option tap can close it; each long
     * press replaces it with a new one.
     */
    private CustomPopWindow    mCustomPopWindow;


    public static RemindFragment newInstance() {
        return new RemindFragment();
    }


    @Override
    public String getTAG() {
        return TAG;
    }


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View remindView = inflater.inflate(R.layout.fragment_remind, container, false);

        mRefreshLayout = remindView.findViewById(R.id.swipe_refresh_layout);
        mRecyclerView  = remindView.findViewById(R.id.recycler_view);

        remindView.findViewById(R.id.fab_add_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddRemindActivity.class);
                // A result of 200 from AddRemindActivity reloads the list in onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        return remindView;
    }


    @Override
    protected void initData() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // Stays empty until onRefresh sets the stored reminders.
        mRemindAdapter = new RemindAdapter(null);

        mRemindAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {

                Log.i(TAG, "onItemClick: " + position);

                List<RemindItem> reminds = adapter.getData();
                Intent intent = new Intent(mContext, RemindActivity.class);
                intent.putExtra("remind", (Serializable) reminds.get(position));
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });

        mRemindAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {

                // The list and position are captured for the menu options, which act on the item
                // at that position when tapped.
                final List<RemindItem> reminds = adapter.getData();

                View popRemindView = inflater.inflate(R.layout.pop_menu_remind, null);

                View.OnClickListener onOptionClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCustomPopWindow != null) {
                            // The menu is closed before any option runs.
                            mCustomPopWindow.dissmiss();
                        }

                        switch (v.getId()) {
                            case R.id.tv_no_remind:
                                setNoRemind(position, reminds.get(position));
                                break;
                            case R.id.tv_edit_remind:
                                Intent intent = new Intent(mContext, EditRemindActivity.class);
                                intent.putExtra("remind", (Serializable) reminds.get(position));
                                intent.putExtra("position", position);
                                // Uses the same request code as the item click, so a result of 100
                                // from EditRemindActivity redraws the edited row.
                                startActivityForResult(intent, 1);
                                break;
                            case R.id.tv_del_remind:
                                new DialogCommon(mContext, new DialogCommon.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog) {
                                        dialog.dismiss();
                                        delRemind(position, reminds.get(position));
                                    }
                                }).setTitle("删除提醒").setContent("您确认要删除该条提醒吗？").setContentGravity(Gravity.CENTER_HORIZONTAL).show();
                                break;
                        }
                    }
                };

                popRemindView.findViewById(R.id.tv_no_remind).setOnClickListener(onOptionClick);
                popRemindView.findViewById(R.id.tv_edit_remind).setOnClickListener(onOptionClick);
                popRemindView.findViewById(R.id.tv_del_remind).setOnClickListener(onOptionClick);


                // Shows the menu next to the pressed row, with offsets of 200 horizontally and -50
                // vertically.
                mCustomPopWindow = new CustomPopWindow.PopupWindowBuilder(mContext).setView(popRemindView).create().showAsDropDown(view, 200, -50);

                return true;
            }
        });

        mRecyclerView.setAdapter(mRemindAdapter);

        mRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);

        mRefreshLayout.setOnRefreshListener(this);

        /*自动刷新*/
        setRefreshing(true);
        onRefresh();
    }


    /**
     * Turns a reminder off by setting remind to 0 on the in-memory copy. It then writes the copy
     * back with copyToRealmOrUpdate in a background transaction, which replaces the stored row
     * that has the same primary key. The success callback redraws the row at position; the error
     * callback only shows a toast.
     */
    private void setNoRemind(final int position, final RemindItem remind) {

        remind.setRemind(0);

        Realm realm = Realm.getDefaultInstance();

        realm.executeTransactionAsync(
                new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(remind);
                    }
                },
                new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.showShort(mContext, "修改成功");
                        mRemindAdapter.notifyItemChanged(position, remind);
                    }
                },
                new Realm.Transaction.OnError() {
                    @Override
                    public void onError(Throwable error) {
                        ToastUtils.showShort(mContext, "修改失败");
                    }
                }
        );

        realm.close();
    }


    private void delRemind(final int position, final RemindItem remind) {
        Realm realm = Realm.getDefaultInstance();

        // Looks up stored rows by the reminder's id; if none match, nothing is deleted and the
        // list is left unchanged.
        final RealmResults<RemindItem> results = realm.where(RemindItem.class).equalTo("id", remind.getId()).findAll();

        if (results.size() > 0) {
            // Deletes synchronously, so the row is gone from Realm before the calendar step and
            // the adapter update below.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    results.deleteAllFromRealm();
                }
            });


            // Passes the reminder's text and date, with the "del" action, to the calendar routine
            // that runs behind a permission check.
            checkCalendarPermission(remind.getContent(), remind.getDate(), "del");


            ToastUtils.showShort(mContext, "删除成功");
            mRemindAdapter.remove(position);

            // Removing the last reminder shows the no-data view.
            if (mRemindAdapter.getData().size() == 0) {
                showNoData();
            }
        }
        realm.close();
    }


    @Override
    public void onRefresh() {

        Realm realm = Realm.getDefaultInstance();

        // Sorted by remind descending, then by date descending. A reminder with remind 1 and an
        // earlier date is therefore listed before one with remind 0 and a later date.
        RealmResults<RemindItem> results =
                realm.where(RemindItem.class)
                        .findAll()
                        .sort("remind", Sort.DESCENDING, "date", Sort.DESCENDING);

        // findAll runs synchronously, so the results are already loaded at this point.
        if (results.isLoaded()) {

            mRemindAdapter.removeAllFooterView();

            setRefreshing(false);


            // copyFromRealm makes detached copies that stay usable after realm.close() below; this
            // is why adapter items can later be changed and written back.
            List<Remind> reminds = new ArrayList<Remind>(realm.copyFromRealm(results));

            // An empty database clears the adapter and shows the no-data view.
            if (reminds != null && reminds.size() > 0) {
                mRemindAdapter.setNewData(reminds);
            } else {
                mRemindAdapter.setNewData(null);
                showNoData();
            }
        }
        realm.close();
    }


    /**
     * Posted to the layout's queue so the spinner change runs on the UI thread after pending work,
     * which lets initData start it while the view is being set up.
     */
    private void setRefreshing(final boolean refreshing) {
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(refreshing);
            }
        });
    }

    private void showNoData() {
        View noDataView = inflater.inflate(R.layout.include_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        mRemindAdapter.setEmptyView(noDataView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 100 returns the edited reminder and its position (0 if missing), used as a
        // payload to redraw that row; result 200 reloads all reminders from Realm.
        if (requestCode == 1 && resultCode == 100) {

            int position = data.getIntExtra("position", 0);
            RemindItem remind = (RemindItem) data.getSerializableExtra("remind");

            mRemindAdapter.notifyItemChanged(position, remind);

        } else if (requestCode == 1 && resultCode == 200) {
            setRefreshing(true);
            onRefresh();
        }
    }


    @Override
    protected void afterCall() {

    }
}
