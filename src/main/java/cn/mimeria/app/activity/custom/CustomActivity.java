/*
 * Detail screen for one customer, passed in as a serialized item. It shows the name, mobile,
 * company, location, status and level, and hosts a call record fragment and a follow-up fragment
 * for the customer's number. The edit button opens the edit screen for a result; a returned update
 * replaces the item, refreshes the header, and is handed back to the caller with result 100 when
 * the user leaves by the back button. Other buttons open a reminder screen or start a
 * permission-checked call.
 */
package cn.mimeria.app.activity.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.remind.AddRemindActivity;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.fragment.custom.FollowFragment;
import cn.mimeria.app.fragment.custom.RecordFragment;
import cn.mimeria.app.models.CallGroupItem;

public class CustomActivity extends PermissionActivity implements View.OnClickListener {
    private final String TAG = CustomActivity.class.getSimpleName();
    private TextView mTvName, mTvMobile, mTvCompany, mTvLocation, mTvStatus, mTvLevel;
    private CallGroupItem mCustom;
    private RecordFragment mRecordFragment;
    private FollowFragment mFollowFragment;
    private boolean mIsUpdate;
    private int mPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        // The item and its list position come from the starting intent. Position defaults to 0 and
        // is only echoed back to the caller.
        mCustom = (CallGroupItem) getIntent().getSerializableExtra("custom");
        mPosition = getIntent().getIntExtra("position", 0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // initData runs on every resume and sets the inherited number field, which the fragment
        // factories below read.
        initData();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The fragments are created only on the first resume, so they keep that number even if the
        // item is later replaced from the edit screen.
        if (mRecordFragment == null) {
            mRecordFragment = RecordFragment.newInstance(number);
            ft.add(R.id.fl_fragment_record, mRecordFragment);
        }

        if (mFollowFragment == null) {
            mFollowFragment = FollowFragment.newInstance(number);
            ft.add(R.id.fl_fragment_log, mFollowFragment);
        }

        // Each fragment is hidden and then shown in the same transaction, which leaves both
        // visible.
        ft.hide(mRecordFragment).show(mRecordFragment)
                .hide(mFollowFragment).show(mFollowFragment).commit();
    }

    @Override
    protected void initView() {
        super.initView();
        mTvName = findViewById(R.id.tv_custom_name);
        mTvCompany = findViewById(R.id.tv_company);
        mTvMobile = findViewById(R.id.tv_custom_mobile);
        mTvLocation = findViewById(R.id.tv_location);
        mTvStatus = findViewById(R.id.tv_status);
        mTvLevel = findViewById(R.id.tv_level);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.iv_remind).setOnClickListener(this);
        findViewById(R.id.iv_edit).setOnClickListener(this);
        findViewById(R.id.iv_call).setOnClickListener(this);
    }

    protected void initData() {
        number = mCustom.getNumber();
        mTvMobile.setText(mCustom.getNumber());
        // With a name, the name becomes the title and the mobile shows below it. Without one, the
        // number takes the title and the separate mobile line is hidden.
        if (!TextUtils.isEmpty(mCustom.getName())) {
            mTvName.setText(mCustom.getName());
            mTvMobile.setVisibility(View.VISIBLE);
        } else {
            mTvName.setText(mCustom.getNumber());
            mTvMobile.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mCustom.getCompany())) {
            mTvCompany.setText(mCustom.getCompany());
            mTvCompany.setVisibility(View.VISIBLE);
        } else {
            mTvCompany.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mCustom.getGeocodedLocation())) {
            mTvLocation.setText(mCustom.getGeocodedLocation());
        }

        // Status 0 to 4 picks the matching string. Anything else, including the -1 that the edit
        // screen stores for its sixth label, falls back to custom_status5.
        int status = mCustom.getStatus();
        String statusName = getString(R.string.custom_status5);

        if (status == 0) {
            statusName = getString(R.string.custom_status0);
        } else if (status == 1) {
            statusName = getString(R.string.custom_status1);
        } else if (status == 2) {
            statusName = getString(R.string.custom_status2);
        } else if (status == 3) {
            statusName = getString(R.string.custom_status3);
        } else if (status == 4) {
            statusName = getString(R.string.custom_status4);
        }

        mTvStatus.setText(statusName);
        int level = mCustom.getLevel();

        // Level 1 to 3 picks its own string, while 0 and any other value show custom_level0.
        String levelName = getString(R.string.custom_level0);

        if (level == 1) {
            levelName = getString(R.string.custom_level1);
        } else if (level == 2) {
            levelName = getString(R.string.custom_level2);
        } else if (level == 3) {
            levelName = getString(R.string.custom_level3);
        }

        mTvLevel.setText(levelName);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_back:

                // Result 100 with the item and position is set only after a successful edit;
                // otherwise the caller gets the default result.
                if (mIsUpdate) {
                    intent.putExtra("custom", mCustom);
                    intent.putExtra("position", mPosition);
                    setResult(100, intent);
                }

                finish();
                break;
            case R.id.iv_remind:
                intent.setClass(this, AddRemindActivity.class);
                intent.putExtra("custom_mobile", mCustom.getNumber());
                startActivity(intent);
                break;
            case R.id.iv_edit:
                intent.setClass(this, EditCustomActivity.class);
                intent.putExtra("custom", mCustom);
                intent.putExtra("position", mPosition);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_call:
                // checkCallPermission works from the inherited number, so that field is refreshed
                // from the item before the call.
                number = mCustom.getNumber();
                checkCallPermission();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with result 100 is the edit screen's success reply. onResume follows and runs
        // initData again on the same item.
        if (requestCode == 1 && resultCode == 100) {
            mCustom = (CallGroupItem) data.getSerializableExtra("custom");
            mIsUpdate = true;
            initData();
        }
    }
}
