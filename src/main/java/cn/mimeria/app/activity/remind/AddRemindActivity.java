/*
 * Builds a reminder and posts its text and time to the server. The time starts as the current
 * moment and can be changed in two ways. Tapping the date row opens a date-time picker limited to
 * the next two years. A chain of label groups instead picks a weekday of next week, then a part of
 * the day, then a clock time, and combines them into one timestamp. The groups hide and reveal
 * each other as the user steps through, sharing mDate, mTime and mTimestamp. Save checks the
 * fields and sends the time in seconds; on a 200 code it passes the text and timestamp to
 * checkCalendarPermission with "add".
 */
package cn.mimeria.app.activity.remind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mimeria.app.R;
import cn.mimeria.app.base.PermissionActivity;
import cn.mimeria.app.callback.JsonCallback;
import cn.mimeria.app.models.CommonResponse;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomDatePicker;

import com.donkingliang.labels.LabelsView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 添加提醒
 */
public class AddRemindActivity extends PermissionActivity
{
    private final String TAG = AddRemindActivity.class.getSimpleName();

    private String mCustomMobile;

    private TextView mTvTitle;

    private LabelsView mLabelsTime1;
    private LabelsView mLabelsTimeWeek;
    private LabelsView mLabelsTime2;
    private LabelsView mLabelsTime3;

    /**
     * Row that shows the chosen time; tapping it opens the date-time picker.
     */
    private LinearLayout mLlRemindDate;
    private TextView mTvRemindDate;

    private EditText mEdtContent;

    /**
     * Chosen reminder time in milliseconds; 0 means no time has been chosen, which checkFields
     * rejects.
     */
    private Long mTimestamp = 0l;

    /**
     * 日期选择器
     */
    private CustomDatePicker customDatePicker;

    /**
     * Date part from the weekday labels, joined with mTime when a clock time is tapped.
     */
    private String mDate;
    private String mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);

        if (getIntent() != null)
        {
            // Optional extra; it stays null when the caller does not supply it.
            mCustomMobile = getIntent().getStringExtra("custom_mobile");
        }
        initView();
    }

    @Override
    public void initView()
    {
        super.initView();
        setTitle(getString(R.string.title_add_remind));

        initLabelsTime1();

        initLabelsTimeWeek();

        initLabelsTime2();


        mLlRemindDate = findViewById(R.id.ll_remind_date);
        mTvRemindDate = findViewById(R.id.tv_remind_date);

        mEdtContent = findViewById(R.id.edt_remind_content);

        // Uses the shared listener field, which already exists here because field initializers run
        // before onCreate.
        findViewById(R.id.ll_cancel).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_save).setOnClickListener(myOnClickListener);

        mTimestamp = DateUtils.stringToTimestamp(DateUtils.currentTimeMillis() + "", DateUtils.YYYY_MM_DD_HH_MM_CN);
        // The current time in milliseconds becomes the default reminder time, so save passes the
        // time check even if the user never opens the picker or the labels.
        mTimestamp = DateUtils.currentTimeMillis() ;
        mLlRemindDate.setVisibility(View.VISIBLE);
        // Row shown at start with the current time, formatted with the same helper the date-row
        // picker handler uses.
        mTvRemindDate.setText(DateUtils.timestampToStringYear(DateUtils.currentTimeMillis()));

        mLlRemindDate.setOnClickListener(myOnClickListener);
    }

    private void initLabelsTime1()
    {
        String[] remindTimes = getResources().getStringArray(R.array.remind_time1);
        List<String> listTime1 = Arrays.asList(remindTimes);

        mLabelsTime1 = findViewById(R.id.labels_time1);
        mLabelsTime1.setLabels(listTime1);
        // This group starts hidden.
        mLabelsTime1.setVisibility(View.GONE);
        mLabelsTime1.setOnLabelClickListener(new LabelsView.OnLabelClickListener()
        {
            @Override
            public void onLabelClick(TextView label, Object data, int position)
            {
                // Only the first label does anything, opening the picker; other positions are
                // ignored.
                if (position == 0)
                {
                    //选择时间
                    String nowDate = DateUtils.dateToString(new Date(), DateUtils.YYYY_MM_DD_HH_MM);
                    // End of the picker range: two years after now, formatted the same way as the
                    // start.
                    Date date = DateUtils.addInteger(new Date(), Calendar.YEAR, 2);
                    String endTime = DateUtils.dateToString(date, DateUtils.YYYY_MM_DD_HH_MM);
                    // 日期选择器，可选范围为现在起两年内
                    customDatePicker = new CustomDatePicker(AddRemindActivity.this, new CustomDatePicker.ResultHandler()
                    {
                        @Override
                        public void handle(String time)
                        { // 回调接口，获得选中的时间

                            // The picker returns a string in YYYY_MM_DD_HH_MM format, which is
                            // parsed back into milliseconds.
                            mTimestamp = DateUtils.stringToTimestamp(time, DateUtils.YYYY_MM_DD_HH_MM);

                            mLabelsTime1.setVisibility(View.GONE);
                            mLlRemindDate.setVisibility(View.VISIBLE);
                            mTvRemindDate.setText(DateUtils.timestampToString(mTimestamp));

                            // Re-registers the shared listener so the row stays tappable for
                            // another pick.
                            mLlRemindDate.setOnClickListener(myOnClickListener);
                        }
                    }, nowDate, endTime);
                    customDatePicker.setIsLoop(false); // 不允许循环滚动
                    customDatePicker.show(nowDate);
                }
            }
        });
    }

    private void initLabelsTimeWeek()
    {
        String[] remindTimes = getResources().getStringArray(R.array.remind_time_week);
        List<String> listTimeWeek = Arrays.asList(remindTimes);

        mLabelsTimeWeek = findViewById(R.id.labels_time_week);
        mLabelsTimeWeek.setLabels(listTimeWeek);
        mLabelsTimeWeek.setOnLabelClickListener(new LabelsView.OnLabelClickListener()
        {
            @Override
            public void onLabelClick(TextView label, Object data, int position)
            {
                // Offsets are counted from this week's Monday, so 7 lands on next week's Monday
                // and 11 on next week's Friday; any other position leaves mDate unchanged.
                Date mondayDate = DateUtils.getThisWeekMonday(new Date());
                if (position == 0)
                {
                    // 周一
                    Date date = DateUtils.addInteger(mondayDate, Calendar.DAY_OF_MONTH, 7);
                    mDate = DateUtils.dateToString(date);
                } else if (position == 1)
                {
                    // 周二
                    Date date = DateUtils.addInteger(mondayDate, Calendar.DAY_OF_MONTH, 8);
                    mDate = DateUtils.dateToString(date);
                } else if (position == 2)
                {
                    // 周三
                    Date date = DateUtils.addInteger(mondayDate, Calendar.DAY_OF_MONTH, 9);
                    mDate = DateUtils.dateToString(date);
                } else if (position == 3)
                {
                    // 周四
                    Date date = DateUtils.addInteger(mondayDate, Calendar.DAY_OF_MONTH, 10);
                    mDate = DateUtils.dateToString(date);
                } else if (position == 4)
                {
                    // 周五
                    Date date = DateUtils.addInteger(mondayDate, Calendar.DAY_OF_MONTH, 11);
                    mDate = DateUtils.dateToString(date);
                }

                // Moves the flow on: the weekday labels hide and the time-of-day labels appear.
                mLabelsTimeWeek.setVisibility(View.GONE);
                mLabelsTime2.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLabelsTime2()
    {
        String[] remindTimes = getResources().getStringArray(R.array.remind_time2);
        List<String> listTime2 = Arrays.asList(remindTimes);

        mLabelsTime2 = findViewById(R.id.labels_time2);
        mLabelsTime2.setLabels(listTime2);

        mLabelsTime2.setOnLabelClickListener(new LabelsView.OnLabelClickListener()
        {
            @Override
            public void onLabelClick(TextView label, Object data, int position)
            {
                // Each time-of-day position yields its own list of clock times, e.g. position 1
                // gives 12:00 and 12:30; a position beyond 6 yields an empty list.
                List<TimeBean> listTime3 = new ArrayList<>();
                if (position == 0)
                {
                    // 上午
                    listTime3.add(new TimeBean("7点", "07:00"));
                    listTime3.add(new TimeBean("8点", "08:00"));
                    listTime3.add(new TimeBean("9点", "09:00"));
                    listTime3.add(new TimeBean("10点", "10:00"));
                    listTime3.add(new TimeBean("11点", "11:00"));
                } else if (position == 1)
                {
                    // 中午
                    listTime3.add(new TimeBean("12点", "12:00"));
                    listTime3.add(new TimeBean("12点半", "12:30"));
                } else if (position == 2)
                {
                    // 下午
                    listTime3.add(new TimeBean("13点", "13:00"));
                    listTime3.add(new TimeBean("14点", "14:00"));
                    listTime3.add(new TimeBean("15点", "15:00"));
                    listTime3.add(new TimeBean("16点", "16:00"));
                    listTime3.add(new TimeBean("17点", "17:00"));
                } else if (position == 3)
                {
                    // 傍晚
                    listTime3.add(new TimeBean("18点", "18:00"));
                    listTime3.add(new TimeBean("18点半", "18:30"));
                } else if (position == 4)
                {
                    // 晚上
                    listTime3.add(new TimeBean("19点", "19:00"));
                    listTime3.add(new TimeBean("20点", "20:00"));
                    listTime3.add(new TimeBean("21点", "21:00"));
                    listTime3.add(new TimeBean("22点", "22:00"));
                    listTime3.add(new TimeBean("23点", "23:00"));
                } else if (position == 5)
                {
                    // 深夜
                    listTime3.add(new TimeBean("0点", "00:00"));
                    listTime3.add(new TimeBean("1点", "01:00"));
                    listTime3.add(new TimeBean("2点", "02:00"));
                    listTime3.add(new TimeBean("3点", "03:00"));
                    listTime3.add(new TimeBean("4点", "04:00"));
                } else if (position == 6)
                {
                    // 凌晨
                    listTime3.add(new TimeBean("5点", "05:00"));
                    listTime3.add(new TimeBean("6点", "06:00"));
                    listTime3.add(new TimeBean("7点", "07:00"));
                    listTime3.add(new TimeBean("8点", "08:00"));
                    listTime3.add(new TimeBean("9点", "09:00"));
                }

                // Rebuilt on every choice so Time3 shows only the hours for the tapped period.
                initLabelsTime3(listTime3);

                mLabelsTime2.setVisibility(View.GONE);
                // Time3 replaces Time2 on screen; picking a clock time then hides Time3 and shows
                // the date row.
                mLabelsTime3.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLabelsTime3(List<TimeBean> listTime3)
    {
        mLabelsTime3 = findViewById(R.id.labels_time3);
        // Labels show the time_cn text, while the click handler reads the HH:mm value from the
        // same TimeBean.
        mLabelsTime3.setLabels(listTime3, new LabelsView.LabelTextProvider<TimeBean>()
        {
            @Override
            public CharSequence getLabelText(TextView label, int position, TimeBean data)
            {
                return data.getTime_cn();
            }
        });
        mLabelsTime3.setOnLabelClickListener(new LabelsView.OnLabelClickListener()
        {
            @Override
            public void onLabelClick(TextView label, Object data, int position)
            {
                // The label's data object is the TimeBean from listTime3.
                mTime = ((TimeBean) data).getTime();

                mLabelsTime3.setVisibility(View.GONE);
                mLlRemindDate.setVisibility(View.VISIBLE);
                // Joins the date and clock parts with a space, for example mDate followed by "
                // 09:00", and parses that into milliseconds.
                mTimestamp = DateUtils.stringToTimestamp(mDate + " " + mTime, DateUtils.YYYY_MM_DD_HH_MM_CN);
                mTvRemindDate.setText(DateUtils.timestampToString(mTimestamp));
                mLlRemindDate.setOnClickListener(myOnClickListener);
            }
        });
    }

    private void save()
    {
        if (checkFields())
        {
            String remindContent = mEdtContent.getText().toString();
            // Milliseconds to seconds, e.g. 90,000 ms becomes 90; an int holds up to 2,147,483,647
            // seconds.
            final int remindTime = (int) (mTimestamp / 1000L);

            PostRequest<CommonResponse<Void>> request = OkGo.<CommonResponse<Void>>post(Constants.REMIND_ADD)
                    .params("content", remindContent)
                    .params("remind_time", remindTime);

            request.execute(new JsonCallback<CommonResponse<Void>>(AddRemindActivity.this)
            {
                @Override
                public void onSuccess(Response<CommonResponse<Void>> response)
                {
                    super.onSuccess(response);
                    Log.e("REMIND_ADD", "" + response.body());
                    if (response.body().code == 200)
                    {
                        // Reads mTimestamp when the response arrives and hands it with the text to
                        // the inherited calendar permission step.
                        checkCalendarPermission(remindContent, mTimestamp, "add");
                    } else
                    {
                        // A non-200 code shows the server's message and does not reach the
                        // calendar step.
                        ToastUtils.showShort(AddRemindActivity.this, response.body().msg);
                    }
                }

                @Override
                public void onError(Response<CommonResponse<Void>> response)
                {
                    super.onError(response);
                    // Network or parse failures show a fixed failure text after the base
                    // callback's own handling.
                    ToastUtils.showShort(AddRemindActivity.this, "添加失败");
                }
            });
        }
    }

    private boolean checkFields()
    {
        // Time is checked before content, so only one toast appears per attempt.
        if (mTimestamp == 0)
        {
            ToastUtils.showShort(AddRemindActivity.this, getString(R.string.hind_remind_time));
            return false;
        } else if (TextUtils.isEmpty(mEdtContent.getText()))
        {
            ToastUtils.showShort(AddRemindActivity.this, getString(R.string.hind_remind_content));
            return false;
        }
        return true;
    }

    /**
     * One listener serves the date row, cancel and save, dispatching on the view id.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.ll_remind_date:
                    // 日期选择器

                    String nowDate = DateUtils.dateToString(new Date(), DateUtils.YYYY_MM_DD_HH_MM);
                    // Same two-year window as the picker in initLabelsTime1.
                    Date date = DateUtils.addInteger(new Date(), Calendar.YEAR, 2);
                    String endTime = DateUtils.dateToString(date, DateUtils.YYYY_MM_DD_HH_MM);
                    // 日期选择器，可选范围为现在起两年内
                    customDatePicker = new CustomDatePicker(AddRemindActivity.this, new CustomDatePicker.ResultHandler()
                    {
                        @Override
                        public void handle(String time)
                        { // 回调接口，获得选中的时间

                            mTimestamp = DateUtils.stringToTimestamp(time, DateUtils.YYYY_MM_DD_HH_MM);

                            mLabelsTime1.setVisibility(View.GONE);
                            mLlRemindDate.setVisibility(View.VISIBLE);
                            // Unlike the handler in initLabelsTime1, this one formats with
                            // timestampToStringYear, matching the initial display.
                            mTvRemindDate.setText(DateUtils.timestampToStringYear(mTimestamp));

                            mLlRemindDate.setOnClickListener(myOnClickListener);
                        }
                    }, nowDate, endTime);
                    customDatePicker.setIsLoop(false); // 不允许循环滚动
                    customDatePicker.show(nowDate);

                    break;
                case R.id.ll_cancel:
                    // 取消
                    finish();
                    break;
                case R.id.ll_save:
                    // 保存
                    save();
                    break;
            }
        }
    };

    /**
     * Pairs a display label with the HH:mm string that is joined to mDate to build the reminder
     * time.
     */
    public static class TimeBean
    {

        /**
         * time_cn : 7点
         * time : 07:00
         */

        private String time_cn;
        private String time;

        public TimeBean(String time_cn, String time)
        {
            this.time_cn = time_cn;
            this.time = time;
        }

        public String getTime_cn()
        {
            return time_cn;
        }

        public void setTime_cn(String time_cn)
        {
            this.time_cn = time_cn;
        }

        public String getTime()
        {
            return time;
        }

        public void setTime(String time)
        {
            this.time = time;
        }
    }
}
