/*
 * Edits an existing reminder passed in through the launching Intent: it preloads the reminder's
 * content and time, lets the user pick a new time, and posts the change to the server. A new time
 * comes either from a date-time picker opened by tapping the date row, or from a chain of label
 * rows: a weekday row sets mDate, a period row fills a third row with hour choices, and an hour
 * choice sets mTime and combines both into mTimestamp. mTimestamp holds milliseconds on every
 * path, and save converts it back to seconds for the request. After the server accepts the edit,
 * checkCalendarPermission is called with the old values and "del", then with the new values and
 * "edit".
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
import cn.mimeria.app.models.RemindsModel;
import cn.mimeria.app.utils.Constants;
import cn.mimeria.app.utils.DateUtils;
import cn.mimeria.app.utils.Log;
import cn.mimeria.app.utils.ToastUtils;
import cn.mimeria.app.views.CustomDatePicker;

import com.donkingliang.labels.LabelsView;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditRemindActivity extends PermissionActivity {

    private final String TAG = EditRemindActivity.class.getSimpleName();
    
    /**
     * Row that both shows the chosen time and, when tapped, opens the date-time picker.
     */
    private LinearLayout mLlRemindDate;
    private TextView mTvRemindDate;

    /**
     * mLabelsTime3 is looked up only inside initLabelsTime3, so it stays null until a period label
     * has been tapped.
     */
    private LabelsView mLabelsTime1, mLabelsTimeWeek, mLabelsTime2, mLabelsTime3;
    private CustomDatePicker customDatePicker;
    private EditText mEdtContent;
    /**
     * Date string set by the weekday row and joined with mTime when an hour label is tapped.
     */
    private String mDate;
    private String mTime;
    /**
     * Reminder time in milliseconds; 0 means no time, which checkFields rejects. initView
     * overwrites it with the reminder's stored time.
     */
    private Long mTimestamp = 0L;
    /**
     * The reminder being edited; getSerializableExtra returns null when the extra is absent, and
     * initView would then throw on its first use.
     */
    private RemindsModel mRemind;
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        mRemind = (RemindsModel) getIntent().getSerializableExtra("remind");
        // Falls back to 0 when the caller sends no "position" extra.
        mPosition = getIntent().getIntExtra("position", 0);
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(getString(R.string.title_edit_remind));
        initLabelsTime1();
        // The direct-picker label row stays hidden; the date row takes its place.
        mLabelsTime1.setVisibility(View.GONE);
        initLabelsTimeWeek();
        initLabelsTime2();

        mLlRemindDate = findViewById(R.id.ll_remind_date);
        mLlRemindDate.setVisibility(View.VISIBLE);
        // myOnClickListener is a field initializer, so it is already assigned when onCreate runs
        // and reaches this line.
        mLlRemindDate.setOnClickListener(myOnClickListener);
        mTvRemindDate = findViewById(R.id.tv_remind_date);

        // remind_time is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
        // e.g. 1,000 becomes 1,000,000.
        mTimestamp = mRemind.getRemind_time()*1000L;
        // Shows the server-supplied name rather than formatting mTimestamp, so the text changes
        // only after a new pick.
        mTvRemindDate.setText(mRemind.getRemind_time_name());

        mEdtContent = findViewById(R.id.edt_remind_content);
        mEdtContent.setText(mRemind.getContent());

        findViewById(R.id.ll_cancel).setOnClickListener(myOnClickListener);
        findViewById(R.id.ll_save).setOnClickListener(myOnClickListener);
    }

    private void initLabelsTime1() {
        List<String> labels = Arrays.asList(getResources().getStringArray(R.array.remind_time1));
        mLabelsTime1 = findViewById(R.id.labels_time1);
        mLabelsTime1.setLabels(labels);
        mLabelsTime1.setVisibility(View.GONE);
        mLabelsTime1.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Only the first label reacts; taps on any other label do nothing.
                if (position == 0){
                    String now = DateUtils.dateToString(new Date(), DateUtils.YYYY_MM_DD_HH_MM);
                    Date date = new Date();
                    // The picker's range runs from now to two years ahead.
                    Date twoYearsLater = DateUtils.addInteger(date, Calendar.YEAR, 2);
                    customDatePicker = new CustomDatePicker(EditRemindActivity.this, new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(String time) { // 回调接口，获得选中的时间
                            // The picker returns its choice as text in the YYYY_MM_DD_HH_MM
                            // pattern, which is parsed to milliseconds.
                            mTimestamp = DateUtils.stringToTimestamp(time, DateUtils.YYYY_MM_DD_HH_MM);
                            mLabelsTime1.setVisibility(View.GONE);
                            mLlRemindDate.setVisibility(View.VISIBLE);
                            mTvRemindDate.setText(DateUtils.timestampToString(mTimestamp));
                            mLlRemindDate.setOnClickListener(myOnClickListener);
                        }
                    }, now, DateUtils.dateToString(twoYearsLater, DateUtils.YYYY_MM_DD_HH_MM));
                    customDatePicker.setIsLoop(false);
                    customDatePicker.show(now);
                }
            }
        });
    }

    private void initLabelsTimeWeek() {
        List<String> labels = Arrays.asList(getResources().getStringArray(R.array.remind_time_week));
        mLabelsTimeWeek = findViewById(R.id.labels_time_week);
        mLabelsTimeWeek.setLabels(labels);
        mLabelsTimeWeek.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Offsets are counted from the day getThisWeekMonday returns: if that day is D,
                // position 0 gives D+7 and position 4 gives D+11.
                Date monday = DateUtils.getThisWeekMonday(new Date());
                if (position == 0){
                    Date nextMonday = DateUtils.addInteger(monday, Calendar.DAY_OF_MONTH, 7);
                    mDate = DateUtils.dateToString(nextMonday);
                }else if (position == 1){
                    mDate = DateUtils.dateToString(DateUtils.addInteger(monday, Calendar.DAY_OF_MONTH, 8));
                }else if (position == 2){
                    mDate = DateUtils.dateToString(DateUtils.addInteger(monday, Calendar.DAY_OF_MONTH, 9));
                }else if (position == 3){
                    mDate = DateUtils.dateToString(DateUtils.addInteger(monday, Calendar.DAY_OF_MONTH, 10));
                }else if (position == 4){
                    mDate = DateUtils.dateToString(DateUtils.addInteger(monday, Calendar.DAY_OF_MONTH, 11));
                }
                // Moves the user on from the weekday row to the period row.
                mLabelsTimeWeek.setVisibility(View.GONE);
                mLabelsTime2.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initLabelsTime2() {
        List<String> labels = Arrays.asList(getResources().getStringArray(R.array.remind_time2));
        mLabelsTime2 = findViewById(R.id.labels_time2);
        mLabelsTime2.setLabels(labels);
        mLabelsTime2.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // Each period maps to a list of labels holding display text and an HH:mm value;
                // position 6 (5 to 9) overlaps position 0 (7 to 11) at 7, 8 and 9.
                List<TimeBean> listTime = new ArrayList<>();
                if (position == 6){
                    listTime.add(new TimeBean("5点", "05:00"));
                    listTime.add(new TimeBean("6点", "06:00"));
                    listTime.add(new TimeBean("7点", "07:00"));
                    listTime.add(new TimeBean("8点", "08:00"));
                    listTime.add(new TimeBean("9点", "09:00"));
                }else if (position == 0){
                    listTime.add(new TimeBean("7点", "07:00"));
                    listTime.add(new TimeBean("8点", "08:00"));
                    listTime.add(new TimeBean("9点", "09:00"));
                    listTime.add(new TimeBean("10点", "10:00"));
                    listTime.add(new TimeBean("11点", "11:00"));
                }else if (position == 1){
                    listTime.add(new TimeBean("12点", "12:00"));
                    listTime.add(new TimeBean("12点半", "12:30"));
                }else if (position == 2){
                    listTime.add(new TimeBean("13点", "13:00"));
                    listTime.add(new TimeBean("14点", "14:00"));
                    listTime.add(new TimeBean("15点", "15:00"));
                    listTime.add(new TimeBean("16点", "16:00"));
                    listTime.add(new TimeBean("17点", "17:00"));
                }else if (position == 3){
                    listTime.add(new TimeBean("18点", "18:00"));
                    listTime.add(new TimeBean("18点半", "18:30"));
                }else if (position == 4){
                    listTime.add(new TimeBean("19点", "19:00"));
                    listTime.add(new TimeBean("20点", "20:00"));
                    listTime.add(new TimeBean("21点", "21:00"));
                    listTime.add(new TimeBean("22点", "22:00"));
                    listTime.add(new TimeBean("23点", "23:00"));
                }else if (position == 5){
                    listTime.add(new TimeBean("0点", "00:00"));
                    listTime.add(new TimeBean("1点", "01:00"));
                    listTime.add(new TimeBean("2点", "02:00"));
                    listTime.add(new TimeBean("3点", "03:00"));
                    listTime.add(new TimeBean("4点", "04:00"));
                }
                // A position outside 0 to 6 yields an empty list, so the third row shows no
                // labels.
                initLabelsTime3(listTime);
                mLabelsTime2.setVisibility(View.GONE);
                mLabelsTime3.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Looks up the hour row again on every call and replaces both its labels and its click
     * listener, so only the latest period's hours are offered.
     */
    private void initLabelsTime3(List<TimeBean> labels){
        mLabelsTime3 = findViewById(R.id.labels_time3);
        mLabelsTime3.setLabels(labels, new LabelsView.LabelTextProvider<TimeBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, TimeBean data) {
                return data.getTime_cn();
            }
        });
        mLabelsTime3.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // The cast holds because the row's labels were set from a List of TimeBean.
                TimeBean timeBean = (TimeBean) data;
                mTime = timeBean.getTime();

                mLabelsTime3.setVisibility(View.GONE);
                mLlRemindDate.setVisibility(View.VISIBLE);
                // Joins the weekday date and the HH:mm value with a space, e.g. mDate plus
                // "07:00", and parses the result with the YYYY_MM_DD_HH_MM_CN pattern; it relies
                // on the weekday row having set mDate first.
                mTimestamp = DateUtils.stringToTimestamp(mDate+" "+mTime, DateUtils.YYYY_MM_DD_HH_MM_CN);
                mTvRemindDate.setText(DateUtils.timestampToString(mTimestamp));
            }
        });
    }

    /**
     * One listener shared by the date row, cancel and save, told apart by view id.
     */
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ll_remind_date:
                    String now = DateUtils.dateToString(new Date(), DateUtils.YYYY_MM_DD_HH_MM);
                    Date date = new Date();
                    Date twoYearsLater = DateUtils.addInteger(date, Calendar.YEAR, 2);
                    customDatePicker = new CustomDatePicker(EditRemindActivity.this, new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(String time) { // 回调接口，获得选中的时间
                            mTimestamp = DateUtils.stringToTimestamp(time, DateUtils.YYYY_MM_DD_HH_MM);
                            mLabelsTime1.setVisibility(View.GONE);
                            mLlRemindDate.setVisibility(View.VISIBLE);
                            // Formats with timestampToStringYear, while the label paths use
                            // timestampToString.
                            mTvRemindDate.setText(DateUtils.timestampToStringYear(mTimestamp));
                            // Registers the same listener the row already has, so taps keep
                            // reopening the picker.
                            mLlRemindDate.setOnClickListener(myOnClickListener);
                        }
                    }, now, DateUtils.dateToString(twoYearsLater, DateUtils.YYYY_MM_DD_HH_MM));
                    customDatePicker.setIsLoop(false);
                    customDatePicker.show(now);
                    break;
                case R.id.ll_cancel:
                    finish();
                    break;
                case R.id.ll_save:
                    save();
                    break;
            }
        }
    };

    /**
     * Validates the fields, then posts the reminder id, content and time in seconds; calendar
     * updates run only after a successful response.
     */
    private void save(){
        if (checkFields()){
            String oldContent = mRemind.getContent();
            // mRemind is never updated here, so these are the values from before the edit.
            long oldTimestamp = mRemind.getRemind_time();
            String content = mEdtContent.getText().toString();
            // Integer division drops the milliseconds, e.g. 1,000,999 ms becomes 1,000 seconds.
            int newTimestamp = (int) (mTimestamp/1000);
            OkGo.<CommonResponse<Void>>post(Constants.REMIND_EDIT)
                    .params("remind_id", mRemind.getId())
                    .params("content", content)
                    .params("remind_time", newTimestamp)
                    .execute(new JsonCallback<CommonResponse<Void>>(EditRemindActivity.this) {
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<CommonResponse<Void>> response) {
                            super.onSuccess(response);
                            Log.e("REMIND_ADD", "" + response.body());
                            // Only code 200 counts as success; any other code shows the server's
                            // message instead.
                            if (response.body().code == 200){
                                // The old entry is handled with "del" before the new one with
                                // "edit"; the 1000L factor keeps the multiplication in long
                                // arithmetic.
                                checkCalendarPermission(oldContent, oldTimestamp * 1000L, "del");
                                checkCalendarPermission(content, newTimestamp * 1000L, "edit");
                            }else{
                                ToastUtils.showShort(EditRemindActivity.this, response.body().msg);
                            }
                        }

                        @Override
                        public void onError(com.lzy.okgo.model.Response<CommonResponse<Void>> response) {
                            super.onError(response);
                            // Shows a fixed failure message when the request itself fails.
                            ToastUtils.showShort(EditRemindActivity.this, "添加失败");
                        }
                    });
        }
    }

    private boolean checkFields(){
        // Only 0 counts as missing, which happens when the stored remind_time is 0 and no new time
        // was picked.
        if (mTimestamp == 0){
            ToastUtils.showShort(EditRemindActivity.this, getString(R.string.hind_remind_time));
            return false;
        }

        // isEmpty is true only for empty text, so content of just spaces passes.
        if (TextUtils.isEmpty(mEdtContent.getText())){
            ToastUtils.showShort(EditRemindActivity.this, getString(R.string.hind_remind_content));
            return false;
        }

        return true;
    }

    /**
     * Pairs an hour label's display text with its HH:mm value; being a non-static inner class,
     * each instance keeps a reference to the activity.
     */
    class TimeBean{
        private String time_cn;//1点半
        private String time;//HH:mm

        public TimeBean(String time_cn, String time){
            this.time_cn = time_cn;
            this.time = time;
        }

        public String getTime_cn() {
            return time_cn;
        }

        public void setTime_cn(String time_cn) {
            this.time_cn = time_cn;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
