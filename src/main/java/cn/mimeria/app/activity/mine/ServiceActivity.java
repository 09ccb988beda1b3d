/*
 * Shows the user's service details, loaded once in onCreate, and lets the user call a phone number
 * from them. runActivity is the way in. requestService fills six text views from the returned
 * ServiceModel and only then sets up the call button. That button copies the model's phone number
 * into the inherited number field and calls callNumber from PermissionActivity.
 */
package cn.mimeria.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.ServiceModel;
import cn.mimeria.app.utils.Constants;

import com.gyf.immersionbar.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

/**
 * 我的服务
 */
public class ServiceActivity extends PermissionActivity {
    private final String TAG = getClass().getSimpleName();

    private TextView mTvVipName, mTvCompanyName, mTvStartTime, mTvEndTime, mTvFeeDay, mTvFeeType;
    private ServiceModel mService;

    /**
     * Starts the screen with a plain intent that carries no extras, because everything shown is
     * loaded from the server.
     */
    public static void runActivity(Context context) {
        Intent intent = new Intent(context, ServiceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initView();
        requestService();
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorPurple)
                .statusBarDarkFont(false)
                .init();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getString(R.string.mine_service));

        mTvVipName = findViewById(R.id.tv_vip_name);
        mTvCompanyName = findViewById(R.id.tv_company_name);
        mTvStartTime = findViewById(R.id.tv_start_time);
        mTvEndTime = findViewById(R.id.tv_end_time);
        mTvFeeDay = findViewById(R.id.tv_fee_day);
        mTvFeeType = findViewById(R.id.tv_fee_type);
    }

    private void requestService() {
        OkGo.<CommonResponse<ServiceModel>>get(Constants.MINE_SERVICE)
                .execute(new JsonCallback<CommonResponse<ServiceModel>>(this) {
                    @Override
                    public void onSuccess(Response<CommonResponse<ServiceModel>> response) {
                        super.onSuccess(response);
                        mService = response.body().data;
                        if (mService != null) {
                            mTvVipName.setText(mService.getFee_type());
                            mTvCompanyName.setText(mService.getCompany_name());
                            mTvStartTime.setText(mService.getStart_time());
                            mTvEndTime.setText(mService.getEnd_time());
                            mTvFeeDay.setText(mService.getFee_day());
                            mTvFeeType.setText(mService.getFee_type());

                            // The call button gets its listener only when data came back. Until
                            // then, or when the data is null, tapping it does nothing here.
                            findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads the phone number at tap time from the loaded model,
                                    // then hands off to the inherited call flow.
                                    number = mService.getFee_tel();
                                    callNumber();
                                }
                            });
                        }
                    }
                });
    }
}
