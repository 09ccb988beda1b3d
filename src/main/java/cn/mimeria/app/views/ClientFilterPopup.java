/*
 * Shows a drop-down filter panel of selectable tag groups for clients. The fixed follow-up, status
 * and level groups come from string arrays, and one group per client category is loaded
 * asynchronously into ll_cate. onCreate builds every group in order, so setSelected must come
 * before it for the follow group to preselect the preset value. Callers read the choices through
 * the getSelected methods and hasFilter, normally from the OnClickListener that fires after the
 * search button dismisses the panel. The reset button clears every group and the preset map.
 */
package cn.mimeria.app.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.helper.ClientCateHelper;
import cn.mimeria.app.models.ClientCateModel;
import cn.mimeria.app.models.ClientTagModel;

import com.donkingliang.labels.LabelsView;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientFilterPopup extends PartShadowPopupView implements View.OnClickListener {

    private LabelsView mLabelsStatus;
    private LabelsView mLabelsFollow;
    private LabelsView mLabelsLevel;
    private LinearLayout mLlCate;
    private OnClickListener mListener;
    private Context mContext;
    /**
     * 存放客户类别的标签集
     */
    private Map<String, LabelsView> mMapLabelsViewOfCate = new HashMap<>();
    /**
     * Preset values by key, and only "follow" is read. The map is held by reference, so the remove
     * in initLabelsFollow and the clear on reset act on the caller's map.
     */
    private Map<String, String> mInitSelected = new HashMap<>();

    /**
     * Must be called before the popup is created, because initLabelsFollow reads the preset once
     * during onCreate.
     */
    public ClientFilterPopup setSelected(Map<String, String> selected) {
        mInitSelected = selected;
        return this;
    }

    public ClientFilterPopup(Context context) {
        super(context);
        this.mContext = context;
    }

    public ClientFilterPopup setListener(OnClickListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        getClientCates();
        initLabelsFollow();
        initLabelsStatus();
        initLabelsLevel();
        initOnClickListener();
    }

    /**
     * 获取客户分类
     */
    private void getClientCates() {
        mLlCate = findViewById(R.id.ll_cate);
        // The categories arrive in a callback, so their groups are appended after onCreate
        // returns. Until then getSelectedCate and hasFilter see no category groups.
        ClientCateHelper.getCategory(mContext, 1, data -> {
            for (ClientCateModel item : data) {
                addCateItem(item);
            }
        });
    }

    private void addCateItem(ClientCateModel item) {
        View view = View.inflate(mContext, R.layout.include_client_filter_cate, null);
        TextView tvName = view.findViewById(R.id.tv_cate);
        tvName.setText(item.getName());
        LabelsView labels = view.findViewById(R.id.labels);
        // Each category group is tagged and mapped by its alias, the key prefix used in
        // getSelectedCate.
        labels.setTag(item.getAlias());
        labels.setLabels(item.getContent(), (label, position, data) -> data.getName());
        mLlCate.addView(view);
        mMapLabelsViewOfCate.put(item.getAlias(), labels);
    }

    /**
     * 初始化跟进时间标签
     */
    private void initLabelsFollow() {
        String[] arrFollowName = mContext.getResources().getStringArray(R.array.client_follow);
        // Ids pair with the string-array names by index, so the array must not be longer than
        // these five ids. A preset follow of "7" preselects index 2.
        int[] arrFollowId = new int[]{-1, 3, 7, 15, 0};
        final List<Integer> initSelected = new ArrayList<>();
        final List<ClientTagModel> tagModels = new ArrayList<>();
        for (int i = 0; i < arrFollowName.length; i++) {
            tagModels.add(new ClientTagModel(arrFollowId[i], arrFollowName[i]));
            // Integer.parseInt throws if the preset is not a number.
            if (mInitSelected.get("follow") != null && Integer.parseInt(mInitSelected.get("follow")) == arrFollowId[i]) {
                initSelected.add(i);
            }
        }
        // The preset is dropped once it becomes a selection, so afterwards getSelectedFollow
        // reports only what the labels hold.
        mInitSelected.remove("follow");
        mLabelsFollow = findViewById(R.id.labels_follow);
        mLabelsFollow.setLabels(tagModels, (label, position, data) -> data.getName());
        mLabelsFollow.setSelects(initSelected);
    }

    /**
     * 初始化客户状态
     */
    private void initLabelsStatus() {
        List<String> labels = Arrays.asList(mContext.getResources().getStringArray(R.array.client_status));
        mLabelsStatus = findViewById(R.id.labels_status);
        mLabelsStatus.setLabels(labels);
    }

    /**
     * 等级
     */
    private void initLabelsLevel() {
        List<String> labels = Arrays.asList(mContext.getResources().getStringArray(R.array.client_level));
        mLabelsLevel = findViewById(R.id.labels_level);
        mLabelsLevel.setLabels(labels);
    }


    private void initOnClickListener() {
        findViewById(R.id.btn_reset).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
    }

    public interface OnClickListener {
        /**
         * 点击搜索按钮后回调
         */
        void onClick(ClientFilterPopup pop, View view);
    }


    /**
     * 获取选中的跟进时间
     */
    public String getSelectedFollow() {
        // Falls back to the preset only before onCreate removes it, and after that returns null
        // when no follow label is selected. The id of the first selected label wins, so selecting
        // the third label gives "7".
        String follow = mInitSelected.get("follow");
        if (mLabelsFollow != null && mLabelsFollow.getSelectLabelDatas().size() > 0) {
            follow = String.valueOf(((ClientTagModel) mLabelsFollow.getSelectLabelDatas().get(0)).getId());
        }
        return follow;
    }

    /**
     * 获取选中的状态
     */
    public List getSelectedStatus() {
        List status = new ArrayList();
        if (mLabelsStatus != null) {
            List selected = mLabelsStatus.getSelectLabels();
            for (int i = 0; i < selected.size(); i++) {
                // getSelectLabels yields label positions. Position 5 is sent as 99 and every other
                // position as itself, so selecting positions 1 and 5 gives [1, 99].
                if ((int) selected.get(i) == 5) {
                    status.add(99);
                } else {
                    status.add(selected.get(i));
                }
            }
        }
        return status;
    }

    /**
     * 获取选中的等级
     */
    public List getSelectedLevel() {
        List level = new ArrayList();
        if (mLabelsLevel != null) {
            // Level positions are returned unchanged.
            List selected = mLabelsLevel.getSelectLabels();
            for (int i = 0; i < selected.size(); i++) {
                level.add(selected.get(i));
            }
        }
        return level;
    }

    /**
     * 获取选中的类别
     */
    public Map getSelectedCate() {
        Map cate = new HashMap();
        for (Map.Entry<String, LabelsView> entry : mMapLabelsViewOfCate.entrySet()) {
            // Only the first selected tag of each category counts, and content items are read as
            // ClientTagModel. Alias "x" with a selected tag of id 4 yields "x_id" -> "4".
            if (entry.getValue().getSelectLabelDatas().size() > 0) {
                List selected = entry.getValue().getSelectLabelDatas();
                cate.put(entry.getKey() + "_id", String.valueOf(((ClientTagModel) selected.get(0)).getId()));
            }
        }
        return cate;
    }

    /**
     * 是否设置过筛选
     */
    public boolean hasFilter() {
        boolean cateSelected = false;
        for (LabelsView labelsView : mMapLabelsViewOfCate.values()) {
            if (labelsView.getSelectLabelDatas().size() > 0) {
                cateSelected = true;
                break;
            }
        }
        // Dereferences the three fixed groups without null checks, so onCreate must have run
        // first.
        return mLabelsFollow.getSelectLabelDatas().size() > 0 || mLabelsLevel.getSelectLabels().size() > 0 || mLabelsStatus.getSelectLabels().size() > 0 || cateSelected;
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_custom_filter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset:
                mLabelsStatus.clearAllSelect();
                mLabelsFollow.clearAllSelect();
                mLabelsLevel.clearAllSelect();
                for (LabelsView labelsView : mMapLabelsViewOfCate.values()) {
                    labelsView.clearAllSelect();
                }
                // Clearing the preset also stops getSelectedFollow from returning it.
                mInitSelected.clear();
                break;
            case R.id.btn_search:
                // The listener fires only after the dismiss animation ends, and it receives this
                // popup so it can read the getters.
                dismissWith(() -> {
                    if (mListener != null) {
                        mListener.onClick(this, v);
                    }
                });
                break;
        }
    }
}
