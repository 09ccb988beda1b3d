package cn.mimeria.app.activity.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.models.ContractModel;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.GlideUtils;

import com.blankj.utilcode.util.SizeUtils;
import com.nex3z.flowlayout.FlowLayout;

import java.util.List;

/**
 * 合同详情，右上角进入编辑
 */
public class ShowContractActivity extends BaseActivity {
    private ContractModel mContract;

    public static void runActivity(Context context, ContractModel model) {
        Intent intent = new Intent(context, ShowContractActivity.class);
        intent.putExtra("contract", model);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_contract);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.title_show_contract));
        mLlAction.setVisibility(View.VISIBLE);
        mContract = (ContractModel) getIntent().getSerializableExtra("contract");

        ((TextView) findViewById(R.id.tv_contract_title)).setText(mContract.getTitle());
        ((TextView) findViewById(R.id.tv_contract_num)).setText(getString(R.string.label_contract_num) + "：" + mContract.getNum());
        String date = mContract.getStart_date() == 0 ? "" : DateUtils.timestampToString(mContract.getStart_date() * 1000L, DateUtils.YYYY_MM_DD)
                + " ~ " + DateUtils.timestampToString(mContract.getEnd_date() * 1000L, DateUtils.YYYY_MM_DD);
        ((TextView) findViewById(R.id.tv_contract_date)).setText(date);
        ((TextView) findViewById(R.id.tv_client_name)).setText(getString(R.string.label_client_name) + mContract.getCustom());
        if (mContract.getOrder() != null) {
            ((TextView) findViewById(R.id.tv_order_number)).setText(getString(R.string.label_order) + mContract.getOrder().getNum());
        }
        TextView tvRemark = findViewById(R.id.tv_contract_remark);
        tvRemark.setVisibility(TextUtils.isEmpty(mContract.getRemark()) ? View.GONE : View.VISIBLE);
        tvRemark.setText(mContract.getRemark());

        FlowLayout flPics = findViewById(R.id.fl_pics);
        List<String> pics = mContract.getPics();
        if (pics != null) {
            for (String pic : pics) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new FlowLayout.LayoutParams(SizeUtils.dp2px(50), SizeUtils.dp2px(50)));
                GlideUtils.load(pic, imageView);
                flPics.addView(imageView);
            }
        }
    }

    @Override
    protected void actionClick() {
        Intent intent = new Intent(this, EditContractActivity.class);
        intent.putExtra("contract", mContract);
        startActivity(intent);
        finish();
    }
}
