/*
 * Shows a bottom sheet where the user writes a follow-up log for one client and may pick a next
 * follow-up time, then posts both to the server. The time is picked through a chain of label
 * groups. The first group chooses today, tomorrow, the day after, a weekday of next week (through
 * the week group) or a free date picker. The day choices lead to a time-range group, which fills a
 * third group with clock times. Each path ends by storing mTimestamp and showing it in the
 * next-follow row, and a click on that row resets the chain. Saving needs non-empty log text and
 * hands the server's returned item to the callback before dismissing.
 */
package cn.mimeria.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.activity.remind.AddRemindActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.ToastUtils;

import com.blankj.utilcode.util.StringUtils;
import com.donkingliang.labels.LabelsView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ClientAddLogPopup extends BottomPopupView {
    private Context mContext;
    private LabelsView mLabelsTime1;
    private LabelsView mLabelsTime2;
    private LabelsView mLabelsTime3;
    private LabelsView mLabelsTimeWeek;
    private TextView mTvCompany;
    private TextView mTvNextFollowDate;
    private LinearLayout mLlNextFollowDate;
    private EditText mEditLog;
    /**
     * Chosen day as formatted by DateUtils.dateToString; it is joined with mTime only when a clock
     * time is picked in the third group.
     */
    private String mDate;
    private String mTime;
    /**
     * Next follow-up time as returned by DateUtils.stringToTimestamp; 0 means none is chosen, and
     * save() sends it divided by 1000, so an unset time goes out as 0.
     */
    private Long mTimestamp = 0L;
    /**
     * The client the log is written for; onShow reads it, so it must not be null, and a successful
     * save replaces it with the server's returned item.
     */
    private CallGroupItem mCustom;
    private CallBackNotifyChanged mCallBack;
    /**
     * Built anew on every click of the custom-date label, with the range fixed at that moment.
     */
    private CustomDatePicker customDatePicker;


    /**
     * callBack may be null, because save() checks it before use.
     */
    public ClientAddLogPopup(Context context, CallGroupItem item, CallBackNotifyChanged callBack) {
        super(context);
        this.mContext = context;
        this.mCustom = item;
        this.mCallBack = callBack;
    }

    @Override
    protected void onCreate() {
        // The week and time2 groups are only touched inside click handlers, so they are all found
        // before any click can happen; mLabelsTime3 stays null until a time range is chosen.
        super.onCreate();
        initLabelsTime1();
        initLabelsTimeWeek();
        initLabelsTime2();
        mTvCompany = findViewById(R.id.tv_company);
        mLlNextFollowDate = findViewById(R.id.ll_next_follow);
        mTvNextFollowDate = findViewById(R.id.tv_next_follow);
        mEditLog = findViewById(R.id.edit_log);
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Falls back to name and number joined by a space when the company is null or empty.
        String company = mCustom.getCompany();
        if (TextUtils.isEmpty(company)) {
            company = mCustom.getName() + " " + mCustom.getNumber();
        }
        mTvCompany.setText(company);
        // Listeners are set again on every show; setting the same listener twice only replaces it.
        findViewById(R.id.tv_save).setOnClickListener(myOnClickListener);
        mLlNextFollowDate.setOnClickListener(myOnClickListener);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_add_log;
    }

    private void initLabelsTime1() {
        // 将数组 转成 List
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.remind_time1));
        mLabelsTime1 = findViewById(R.id.labels_time1);
        mLabelsTime1.setLabels(list);
        mLabelsTime1.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // 切换到按星期选择
                if (position == 3) {
                    // Position 3 only swaps in the weekday group; mDate is set there, not here.
                    mLabelsTime1.setVisibility(View.GONE);
                    mLabelsTimeWeek.setVisibility(View.VISIBLE);
                } else if (position == 4) { // 自定义选择日期时间
                    // The picker allows from now up to two years ahead, both in the
                    // YYYY_MM_DD_HH_MM format it parses back, and opens at now.
                    String startTime = DateUtils.dateToString(new Date(), DateUtils.YYYY_MM_DD_HH_MM);
                    Date afterDate = DateUtils.addInteger(new Date(), Calendar.YEAR, 2);
                    String endTime = DateUtils.dateToString(afterDate, DateUtils.YYYY_MM_DD_HH_MM);
                    customDatePicker = new CustomDatePicker(mContext, new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(String time) { // 回调接口，获得选中的时间
                            // The picked string already holds date and time, so the day and time
                            // groups are skipped and mDate and mTime stay untouched.
                            mTimestamp = DateUtils.stringToTimestamp(time, DateUtils.YYYY_MM_DD_HH_MM);
                            mLabelsTime1.setVisibility(View.GONE);
                            mLlNextFollowDate.setVisibility(View.VISIBLE);
                            mTvNextFollowDate.setText(DateUtils.timestampToString(mTimestamp));
                            mLlNextFollowDate.setOnClickListener(myOnClickListener);
                        }
                    }, startTime, endTime);
                    // 不允许循环滚动
                    customDatePicker.setIsLoop(false);
                    customDatePicker.setTitle(StringUtils.getString(R.string.label_next_follow));
                    customDatePicker.show(startTime);
                } else {
                    // Positions 0 to 2 set mDate to today plus 0, 1 or 2 days; for example
                    // position 2 on the 10th gives the 12th. Then the time-range group appears.
                    if (position == 0) {
                        mDate = DateUtils.dateToString(new Date());
                    } else if (position == 1) {
                        Date afterDate = DateUtils.addInteger(new Date(), Calendar.DATE, 1);
                        mDate = DateUtils.dateToString(afterDate);
                    } else if (position == 2) {
                        Date afterDate = DateUtils.addInteger(new Date(), Calendar.DATE, 2);
                        mDate = DateUtils.dateToString(afterDate);
                    }
                    mLabelsTime1.setVisibility(View.GONE);
                    mLabelsTime2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initLabelsTimeWeek() {
        // 将数组 转成 List
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.remind_time_week));
        mLabelsTimeWeek = findViewById(R.id.labels_time_week);
        mLabelsTimeWeek.setLabels(list);
        mLabelsTimeWeek.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // 获取本周一
                Date mondayDate = DateUtils.getThisWeekMonday(new Date());
                // Monday of this week plus 7 to 11 days gives Monday to Friday of next week; for
                // example position 2 adds 9 days, which is next Wednesday.
                if (position == 0) {
                    mDate = DateUtils.dateToString(DateUtils.addInteger(mondayDate, Calendar.DATE, 7));
                } else if (position == 1) {
                    mDate = DateUtils.dateToString(DateUtils.addInteger(mondayDate, Calendar.DATE, 8));
                } else if (position == 2) {
                    mDate = DateUtils.dateToString(DateUtils.addInteger(mondayDate, Calendar.DATE, 9));
                } else if (position == 3) {
                    mDate = DateUtils.dateToString(DateUtils.addInteger(mondayDate, Calendar.DATE, 10));
                } else if (position == 4) {
                    mDate = DateUtils.dateToString(DateUtils.addInteger(mondayDate, Calendar.DATE, 11));
                }
                // The weekday path joins the day path here, at the time-range group.
                mLabelsTimeWeek.setVisibility(View.GONE);
                mLabelsTime2.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLabelsTime2() {
        // 将数组 转成 List
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.remind_time2));
        mLabelsTime2 = findViewById(R.id.labels_time2);
        mLabelsTime2.setLabels(list);
        mLabelsTime2.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Each range position yields pairs of a display label and an "HH:mm" value;
                // position 6 covers 05:00 to 09:00, overlapping position 0 at 07:00 to 09:00.
                List<AddRemindActivity.TimeBean> timeList = new ArrayList<>();
                if (position == 0) {
                    timeList.add(new AddRemindActivity.TimeBean("7点", "07:00"));
                    timeList.add(new AddRemindActivity.TimeBean("8点", "08:00"));
                    timeList.add(new AddRemindActivity.TimeBean("9点", "09:00"));
                    timeList.add(new AddRemindActivity.TimeBean("10点", "10:00"));
                    timeList.add(new AddRemindActivity.TimeBean("11点", "11:00"));
                } else if (position == 1) {
                    timeList.add(new AddRemindActivity.TimeBean("12点", "12:00"));
                    timeList.add(new AddRemindActivity.TimeBean("12点半", "12:30"));
                } else if (position == 2) {
                    timeList.add(new AddRemindActivity.TimeBean("13点", "13:00"));
                    timeList.add(new AddRemindActivity.TimeBean("14点", "14:00"));
                    timeList.add(new AddRemindActivity.TimeBean("15点", "15:00"));
                    timeList.add(new AddRemindActivity.TimeBean("16点", "16:00"));
                    timeList.add(new AddRemindActivity.TimeBean("17点", "17:00"));
                } else if (position == 3) {
                    timeList.add(new AddRemindActivity.TimeBean("18点", "18:00"));
                    timeList.add(new AddRemindActivity.TimeBean("18点半", "18:30"));
                } else if (position == 4) {
                    timeList.add(new AddRemindActivity.TimeBean("19点", "19:00"));
                    timeList.add(new AddRemindActivity.TimeBean("20点", "20:00"));
                    timeList.add(new AddRemindActivity.TimeBean("21点", "21:00"));
                    timeList.add(new AddRemindActivity.TimeBean("22点", "22:00"));
                    timeList.add(new AddRemindActivity.TimeBean("23点", "23:00"));
                } else if (position == 5) {
                    timeList.add(new AddRemindActivity.TimeBean("0点", "00:00"));
                    timeList.add(new AddRemindActivity.TimeBean("1点", "01:00"));
                    timeList.add(new AddRemindActivity.TimeBean("2点", "02:00"));
                    timeList.add(new AddRemindActivity.TimeBean("3点", "03:00"));
                    timeList.add(new AddRemindActivity.TimeBean("4点", "04:00"));
                } else if (position == 6) {
                    timeList.add(new AddRemindActivity.TimeBean("5点", "05:00"));
                    timeList.add(new AddRemindActivity.TimeBean("6点", "06:00"));
                    timeList.add(new AddRemindActivity.TimeBean("7点", "07:00"));
                    timeList.add(new AddRemindActivity.TimeBean("8点", "08:00"));
                    timeList.add(new AddRemindActivity.TimeBean("9点", "09:00"));
                }
                // The third group is rebuilt with this list on each range click, so it shows only
                // the latest range.
                initLabelsTime3(timeList);
                mLabelsTime2.setVisibility(View.GONE);
                mLabelsTime3.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLabelsTime3(List<AddRemindActivity.TimeBean> dataList) {
        // The field is first assigned here, which is why the reset handler checks it for null.
        mLabelsTime3 = findViewById(R.id.labels_time3);
        mLabelsTime3.setLabels(dataList, new LabelsView.LabelTextProvider<AddRemindActivity.TimeBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, AddRemindActivity.TimeBean data) {
                // Only the display label is shown; the clicked data object stays the whole
                // TimeBean.
                return data.getTime_cn();
            }
        });
        mLabelsTime3.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView textView, Object o, int i) {
                // The data object is the TimeBean bound for this label in dataList.
                AddRemindActivity.TimeBean timeBean = (AddRemindActivity.TimeBean) o;
                mTime = timeBean.getTime();
                mLabelsTime3.setVisibility(View.GONE);
                mLlNextFollowDate.setVisibility(View.VISIBLE);
                // Joins the day and time, for example a date string plus " 07:00", and parses them
                // with YYYY_MM_DD_HH_MM_CN, so the format dateToString gives for mDate has to fit
                // that pattern.
                mTimestamp = DateUtils.stringToTimestamp(mDate + " " + mTime, DateUtils.YYYY_MM_DD_HH_MM_CN);
                mTvNextFollowDate.setText(DateUtils.timestampToString(mTimestamp));
                mLlNextFollowDate.setOnClickListener(myOnClickListener);
            }
        });
    }

    /**
     * Shared by the save button and the next-follow row; the view id picks the action.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_save: // 保存到服务端
                    save();
                    break;
                case R.id.ll_next_follow:
                    // Clears the chosen time and all label selections and shows the first group
                    // again; the week, range and clock groups are already hidden on every path
                    // that reaches this row.
                    mTimestamp = 0L;
                    mDate = mTime = "";
                    mLlNextFollowDate.setVisibility(View.GONE);
                    mLabelsTime1.clearAllSelect();
                    mLabelsTimeWeek.clearAllSelect();
                    mLabelsTime2.clearAllSelect();
                    if (mLabelsTime3 != null) {
                        mLabelsTime3.clearAllSelect();
                    }
                    mLabelsTime1.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    private boolean checkFields() {
        // Only the log text is required; a next follow-up time is optional and goes out as 0 when
        // unset.
        if (TextUtils.isEmpty(mEditLog.getText())) {
            ToastUtils.showShort(mContext, StringUtils.getString(R.string.hint_follow_log));
            return false;
        }
        return true;
    }

    private void save() {
        if (checkFields()) {
            // Sends the client id, the log text and nexttime, which is mTimestamp divided by 1000.
            OkGo.<CommonResponse<CallGroupItem>>post(Constants.CLIENT_ADD_LOG)
                    .params("client_id", mCustom.getId())
                    .params("chatlog", mEditLog.getText().toString())
                    .params("nexttime", mTimestamp / 1000L)
                    .execute(new JsonCallback<CommonResponse<CallGroupItem>>(mContext) {
                        @Override
                        public void onSuccess(Response<CommonResponse<CallGroupItem>> response) {
                            super.onSuccess(response);
                            // The server message is shown first; the callback fires only when both
                            // the returned item and the callback are non-null, and the popup
                            // closes either way.
                            ToastUtils.showShort(mContext, response.body().msg);
                            mCustom = response.body().data;
                            if (mCustom != null && mCallBack != null) {
                                mCallBack.notifyDataChanged(mCustom);
                            }
                            dismiss();
                        }
                    });
        }
    }

    /**
     * Lets the opener receive the updated client item after a successful save.
     */
    public interface CallBackNotifyChanged {
        void notifyDataChanged(CallGroupItem item);
    }
}
