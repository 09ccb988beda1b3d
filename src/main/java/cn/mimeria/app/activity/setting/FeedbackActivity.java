/*
 * Sends a free-text feedback entry. onClick checks a btn_save click for empty text, and then save
 * posts the text as the "content" parameter. On success it shows the server's message and calls
 * delayFinish. The reply carries no data.
 */
package cn.mimeria.app.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.mimeria.app.R;
import cn.mimeria.app.base.BaseActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.ToastUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

public class FeedbackActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    private EditText mEdtFeedback;

    public static void runActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
    }

    @Override
    public void initView() {
        super.initView();

        setTitle(getString(R.string.label_feedback));

        mEdtFeedback = findViewById(R.id.edt_sms_content);

        applyDebouncingClickListener(findViewById(R.id.btn_save));
    }

    /**
     * Reads the text field again when the request is built, so it sends whatever the field holds
     * at the moment of the click.
     */
    private void save() {
        PostRequest request = OkGo.<CommonResponse<Void>>post(Constants.STAFF_FEEDBACK)
                .params("content", mEdtFeedback.getText().toString());

        request.execute(new JsonCallback<CommonResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<CommonResponse<Void>> response) {
                super.onSuccess(response);
                ToastUtils.showShort(FeedbackActivity.this, response.body().msg);
                delayFinish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_save:
                // Only a zero-length entry is blocked here. An entry of spaces alone passes and is
                // sent.
                if (TextUtils.isEmpty(mEdtFeedback.getText().toString())) {
                    ToastUtils.showShort(this, "请填写问题描述");
                    return;
                }

                save();
                break;
            default:
                break;
        }
    }
}
