/*
 * Auto-dial screen that works through a queue of leads delivered as a sticky event. The head of
 * the queue is the current call and the second entry is the next one. While a next entry exists, a
 * countdown runs and dials it when it ends. Dialing removes the head, and the resulting
 * CallEndedEvent redraws the screen from the shortened queue and restarts the countdown. Adding a
 * remark pauses the countdown and a RemarkEndedEvent resumes it. Stopping cancels the timer,
 * empties the queue and unregisters from the bus. When fewer than two entries remain, a summary of
 * the calls made is shown.
 */
package cn.mimeria.app.activity.clue;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.event.AutoCallListEvent;
import cn.mimeria.app.event.CallEndedEvent;
import cn.mimeria.app.event.CallStatusEvent;
import cn.mimeria.app.event.RemarkEndedEvent;
import cn.mimeria.app.models.AutoCallModel;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.SPStaticUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Desc 自动拨号界面
 */
public class AutoCallActivity extends PermissionActivity implements View.OnClickListener {

    private final String TAG = AutoCallActivity.class.getSimpleName();

    private TextView mTvCurrentMobile;
    private TextView mTvCountdown;
    private TextView mTvNextMobile;
    private TextView mTvNextName;
    private TextView mTvNextCompany;
    private TextView mTvCallFinish;

    private LinearLayout mLlRecallLater;
    private LinearLayout mLlCallNext;
    private LinearLayout mLlCallFinish;
    /**
     * Whole seconds left on the running countdown, kept so a paused countdown can resume from that
     * point.
     */
    private long mSecondsUntilFinished;
    /**
     * Queue size when it arrived. Later queue changes do not alter it, and the summary reports it.
     */
    private int mAutoCallCount;
    /**
     * Countdown length in seconds before the next call is dialed.
     */
    private long mAutoCallTime;
    private CountDownTimer mCountDownTimer;
    private AutoCallModel mCurrentCall;
    private AutoCallModel mNextCall;
    private LinkedList<AutoCallModel> mListAutoCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auto_call);
        initView();
        registerEventBus();
    }

    @Override
    protected void initView() {
        mLlRecallLater = findViewById(R.id.ll_recall_later);
        mLlCallNext = findViewById(R.id.ll_call_next);
        mLlCallFinish = findViewById(R.id.ll_call_finish);
        mTvCurrentMobile = findViewById(R.id.tv_current_mobile);
        mTvCountdown = findViewById(R.id.tv_countdown);
        mTvNextMobile = findViewById(R.id.tv_next_mobile);
        mTvNextName = findViewById(R.id.tv_next_name);
        mTvNextCompany = findViewById(R.id.tv_next_company);
        mTvCallFinish = findViewById(R.id.tv_call_finish);

        findViewById(R.id.ll_remark).setOnClickListener(this);
        findViewById(R.id.ll_recall).setOnClickListener(this);
        mLlRecallLater.setOnClickListener(this);
        findViewById(R.id.ll_stop).setOnClickListener(this);
        findViewById(R.id.ll_call).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);

        String time = SPStaticUtils.getString("auto_call_time", "5秒");
        // Only the first character of the saved setting is parsed; the default "5秒" gives 5.
        mAutoCallTime = Long.parseLong(time.substring(0, 1));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getAutoCallList(AutoCallListEvent event) {
        // Copies the delivered list so this screen can reorder and shrink its own queue. Being
        // sticky, the event reaches this screen when it registers in onCreate, which happens after
        // initView, so the views already exist.
        mListAutoCall = new LinkedList<>(event.getList());
        mAutoCallCount = mListAutoCall.size();
        initData();
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void updateAndPrepareNextCall(CallEndedEvent event) {
        Log.i(TAG, "priority = 2");
        // Stops lower-priority subscribers from receiving this call-ended event. EventBus allows
        // cancelling delivery only from a POSTING-mode subscriber, so this handler runs on the
        // poster's thread.
        EventBus.getDefault().cancelEventDelivery(event);
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void continueCountDown(RemarkEndedEvent event) {
        if (mListAutoCall != null && mListAutoCall.size() >= 2) {
            // Resumes with at least 3 seconds. For example, 1 second left resumes at 3, and 4
            // seconds left resumes at 4.
            startCountDown(mSecondsUntilFinished < 3 ? 3 : mSecondsUntilFinished);
        }
    }

    private void initData() {
        if (ObjectUtils.isNotEmpty(mListAutoCall)) {
            // 当前正在拨打
            mCurrentCall = mListAutoCall.getFirst();
            mTvCurrentMobile.setText(mCurrentCall.getClue().getContact_mobile());
        }

        // With two or more entries there is a next number, so the countdown restarts at the full
        // configured time. Otherwise the screen switches to the finish summary.
        if (mListAutoCall.size() >= 2) {
            showNextCall(true);

            // 下一个号码
            mNextCall = mListAutoCall.get(1);
            mTvNextMobile.setText(mNextCall.getClue().getContact_mobile());
            mTvNextName.setText(mNextCall.getClue().getContact_name());
            mTvNextCompany.setText(mNextCall.getClue().getContact_company());

            startCountDown(mAutoCallTime);
        } else {
            showNextCall(false);

            int color = ColorUtils.getColor(R.color.colorOrange);
            SpanUtils.with(mTvCallFinish)
                    .append("自动拨号已完成，共拨打了 ")
                    .append(String.valueOf(mAutoCallCount)).setForegroundColor(color).appendLine(" 个号码")
                    .append("至少为您节省了 ").append(DateUtils.formatDuration(Long.valueOf(mAutoCallCount * 5))).setForegroundColor(color)
                    .append(" 拨号时间")
                    .create();
        }
    }

    private void showNextCall(boolean show) {
        mLlRecallLater.setVisibility(show ? View.VISIBLE : View.GONE);
        mLlCallNext.setVisibility(show ? View.VISIBLE : View.GONE);
        mLlCallFinish.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private void startCountDown(long seconds) {
        // Ticks every 500 ms, so the display updates twice per second. Integer division shows 4600
        // ms as 4.
        mCountDownTimer = new CountDownTimer(seconds * 1000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                mSecondsUntilFinished = millisUntilFinished / 1000;
                SpanUtils.with(mTvCountdown)
                        .append(String.valueOf(mSecondsUntilFinished)).setForegroundColor(ColorUtils.getColor(R.color.colorOrange))
                        .append(" 秒后即将拨打下一个号码")
                        .create();
            }

            @Override
            public void onFinish() {
                callNext();
            }
        }.start();
    }

    /**
     * 去添加备注
     */
    private void toAddClient() {
        // Cancelling prevents an automatic dial while the remark screen is open; RemarkEndedEvent
        // later restarts the countdown.
        cancelCountDownTimer();

        CallGroupItem customer = new CallGroupItem();
        customer.setNumber(mCurrentCall.getClue().getContact_mobile());
        customer.setName(mCurrentCall.getClue().getContact_name());
        customer.setCompany(mCurrentCall.getClue().getContact_company());
        Intent intent = new Intent(this, AddClientActivity.class);
        intent.putExtra("custom", customer);
        startActivity(intent);
    }

    /**
     * 重拨当前
     */
    private void recallCurrent() {
        cancelCountDownTimer();

        // Sets the inherited number field that callNumber dials, so this always redials the
        // current head entry.
        number = mCurrentCall.getClue().getContact_mobile();
        callNumber();
    }

    /**
     * 稍后重拨
     */
    private void setRecallLater() {
        // The current entry stays at the head and is also added at the tail, so it comes up again
        // after the others. Because the queue grows, the finish summary is delayed.
        mListAutoCall.addLast(mCurrentCall);
        ToastUtils.showShort(this, "已标记稍后重拨");
    }

    /**
     * 拨打下一个
     */
    private void callNext() {
        cancelCountDownTimer();

        // Dials the entry at index 1; removing the head below makes it the new current entry,
        // which initData shows after the call ends.
        number = mNextCall.getClue().getContact_mobile();
        callNumber();

        EventBus.getDefault().post(new CallStatusEvent(mNextCall.getPosition()));   // 发出本次拨号窗口事件

        try {
            // An empty queue is reported to the crash service together with the queue as JSON,
            // instead of crashing the screen.
            mListAutoCall.removeFirst();
        } catch (NoSuchElementException e) {
            BuglyLog.d(TAG, GsonUtils.toJson(mListAutoCall));
            CrashReport.postCatchedException(e);
        }
    }

    /**
     * 结束自动拨号
     */
    private void stopAutoCall() {
        cancelCountDownTimer();

        // The queue may still be null here if no list event arrived before the screen was stopped
        // or destroyed.
        if (mListAutoCall != null) {
            mListAutoCall.clear();
        }
        unregisterEventBus();
    }

    /**
     * 取消倒计时
     */
    private void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call:
                callNext();
                break;
            case R.id.ll_remark:
                toAddClient();
                break;
            case R.id.ll_recall:
                recallCurrent();
                break;
            case R.id.ll_recall_later:
                setRecallLater();
                break;
            case R.id.ll_stop:
                stopAutoCall();
                // After a stop, finish leads to onDestroy, which calls stopAutoCall a second time.
                finish();
                break;
            case R.id.btn_finish:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending countdown from dialing after the screen is gone.
        stopAutoCall();
    }
}
