package cn.mimeria.app.fragment.custom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.CallLogAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.models.CallLogItem;

import io.realm.Realm;
import io.realm.Sort;

/**
 * 客户的通话记录（本机），最新的在前
 */
public class RecordFragment extends BaseFragment {
    private final String TAG = RecordFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;

    public static RecordFragment newInstance(String number) {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        args.putString("number", number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        return view;
    }

    @Override
    protected void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        Realm realm = Realm.getDefaultInstance();
        mRecyclerView.setAdapter(new CallLogAdapter(realm.copyFromRealm(realm.where(CallLogItem.class)
                .equalTo("number", getArguments().getString("number")).findAll().sort("date", Sort.DESCENDING))));
        realm.close();
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
