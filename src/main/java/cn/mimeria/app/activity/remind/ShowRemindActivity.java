/*
 * Shows one reminder's details and lets the user close it. The reminder model and its list
 * position arrive as extras from the list screen. The remind-info request then fills in the date
 * and content text, while the close button's state comes from the passed model's is_close and
 * is_overdue flags. Closing posts to the close endpoint and, on success, ends the screen through
 * delayFinish with code 200, which the list screen answers with a full reload. The title back
 * button may instead return result 100 with the model and position.
 */
package cn.mimeria.app.activity.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.models.RemindInfoModel;
import cn.mimeria.app.models.RemindsModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

public class ShowRemindActivity
        extends PermissionActivity
        implements View.OnClickListener
{
    private final String TAG = ShowRemindActivity.class.getSimpleName();

    private TextView mTvRemindDate;
    private TextView mTvRemindContent;
    private LinearLayout mLlCustom;

    private ImageView mIvLevel;
    private TextView mTvName;
    private TextView mTvMobile;
    private TextView mTvStatus;
    private Button mBtnNoRemind;

    /**
     * mRemind and mPosition come from the launching intent and are sent back in the result.
     * mIsUpdate decides whether the back button returns that result.
     */
    private RemindsModel mRemind;
    private int mPosition;
    private boolean mIsUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_remind);

        // The list screen puts a RemindsModel under "remind"; the position defaults to 0.
        mRemind = (RemindsModel) getIntent().getSerializableExtra("remind");
        mPosition = getIntent().getIntExtra("position", 0);

        // Views must be found before requestCustom, because its callback writes into them.
        initView();

        if (!TextUtils.isEmpty(mRemind.getId() + "")) {
            requestCustom();
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setTitle(getString(R.string.mine_remind));

        mTvRemindDate = findViewById(R.id.tv_remind_date);
        mTvRemindContent = findViewById(R.id.tv_remind_content);

        mLlCustom = findViewById(R.id.ll_client_info);

        mTvName = findViewById(R.id.tv_client_name);
        mTvMobile = findViewById(R.id.tv_client_mobile);
        mTvStatus = findViewById(R.id.tv_status);
        mIvLevel = findViewById(R.id.iv_client_level);
        mBtnNoRemind = findViewById(R.id.btn_no_remind);

        // The activity itself handles back and call taps. The close button gets its listener
        // later, in requestCustom, and only when the reminder is still open.
        findViewById(R.id.iv_title_back).setOnClickListener(this);
        findViewById(R.id.iv_call).setOnClickListener(this);
    }

    /**
     * 获取提醒客户信息
     */
    private void requestCustom() {
        // Only the date and content come from the response; the button state uses the flags of the
        // model passed in.
        OkGo.<CommonResponse<RemindInfoModel>>post(Constants.REMIND_INFO)
                .params("remind_id", mRemind.getId())
                .execute(new JsonCallback<CommonResponse<RemindInfoModel>>(this) {
                             @Override
                             public void onSuccess(Response<CommonResponse<RemindInfoModel>> response) {
                                 super.onSuccess(response);
                                 if (response.body().code == 200) {
                                     RemindInfoModel remindInfo = response.body().data;
                                     mTvRemindDate.setText(remindInfo.getRemind_time_name());
                                     mTvRemindContent.setText(remindInfo.getContent());

                                     // A closed reminder gets a disabled button with no listener,
                                     // so it cannot be closed twice, and an overdue one hides the
                                     // button altogether. Both flags treat any nonzero value as
                                     // set.
                                     if (mRemind.getIs_close() != 0) {
                                         mBtnNoRemind.setClickable(false);
                                         mBtnNoRemind.setEnabled(false);
                                     } else {
                                         mBtnNoRemind.setOnClickListener(ShowRemindActivity.this);
                                     }

                                     if (mRemind.getIs_overdue() != 0) {
                                         mBtnNoRemind.setVisibility(View.GONE);
                                     } else {
                                         mBtnNoRemind.setVisibility(View.VISIBLE);
                                     }

                                 } else {
                                     // On a non-200 code the server's message is shown, and the
                                     // date and content texts are not set.
                                     ToastUtils.showShort(ShowRemindActivity.this, response.body().msg);
                                 }
                             }

                             @Override
                             public void onFinish() {
                                 super.onFinish();
                             }
                         }
                );
    }

    /**
     * 绑定事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back://返回
                // Result 100 with the model and position lets the list rebind just that row.
                // Without mIsUpdate, the screen finishes with no result data.
                if (mIsUpdate) {
                    Intent intent = new Intent();
                    intent.putExtra("remind", mRemind);
                    intent.putExtra("position", mPosition);
                    setResult(100, intent);
                }
                finish();
                break;
            case R.id.btn_no_remind://关闭提醒
                setNoRemind();
                break;
            default:
                break;
        }
    }

    /**
     * 关闭提醒
     */
    private void setNoRemind() {
        // On success the button is disabled at once, then delayFinish gets a fresh intent and code
        // 200, which the list screen answers by reloading from page 1. A non-200 reply shows
        // nothing, and a network error shows a failure toast.
        OkGo.<CommonResponse<Void>>post(Constants.REMIND_CLOSE)
                .params("remind_id", mRemind.getId())
                .execute(new JsonCallback<CommonResponse<Void>>(this) {
                             @Override
                             public void onSuccess(Response<CommonResponse<Void>> response) {
                                 super.onSuccess(response);
                                 if (response.body().code == 200) {
                                     ToastUtils.showShort(ShowRemindActivity.this, "修改成功");
                                     mBtnNoRemind.setClickable(false);
                                     mBtnNoRemind.setEnabled(false);
                                     delayFinish(new Intent(), 200);
                                 }
                             }

                             @Override
                             public void onError(Response<CommonResponse<Void>> response) {
                                 super.onError(response);
                                 ToastUtils.showShort(ShowRemindActivity.this, "修改失败");
                             }

                             @Override
                             public void onFinish() {
                                 super.onFinish();
                             }
                         }
                );
    }
}
