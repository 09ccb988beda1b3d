package cn.mimeria.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.utils.SPStaticUtils;

import com.donkingliang.labels.LabelsView;

import java.util.Arrays;
import java.util.List;

/**
 * 自动拨号设置：两次拨号的间隔
 */
public class AutoSettingActivity extends BaseActivity {
    private List<String> mTimes;

    public static void runActivity(Context context) {
        context.startActivity(new Intent(context, AutoSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_setting);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.mine_auto_call));
        mTimes = Arrays.asList(getResources().getStringArray(R.array.arr_auto_call_time));
        LabelsView labelsTime = findViewById(R.id.labels_time);
        labelsTime.setLabels(mTimes);
        labelsTime.setSelects(mTimes.indexOf(SPStaticUtils.getString("auto_call_time", "5秒")));
        labelsTime.setOnLabelClickListener((label, data, position) -> SPStaticUtils.put("auto_call_time", mTimes.get(position)));
    }
}
