package cn.mimeria.app.fragment.custom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.mimeria.app.R;
import cn.mimeria.app.adapter.FollowAdapter;
import cn.mimeria.app.base.BaseFragment;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.FollowModel;
import cn.mimeria.app.utils.Constants;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 客户的跟进记录，最新的在前
 */
public class FollowFragment extends BaseFragment {
    private final String TAG = FollowFragment.class.getSimpleName();
    private RecyclerView mRecyclerView;
    private FollowAdapter mFollowAdapter;

    public static FollowFragment newInstance(String number) {
        FollowFragment fragment = new FollowFragment();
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
        mFollowAdapter = new FollowAdapter(null);
        mRecyclerView.setAdapter(mFollowAdapter);
        OkGo.<CommonResponse<List<FollowModel>>>get(Constants.HOST + "/api/callchat/getlogs")
                .params("client_mobile", getArguments().getString("number"))
                .execute(new JsonCallback<CommonResponse<List<FollowModel>>>(mContext) {
                    @Override
                    public void onSuccess(Response<CommonResponse<List<FollowModel>>> response) {
                        super.onSuccess(response);
                        mFollowAdapter.setNewData(response.body().data);
                    }
                });
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
