package cn.mimeria.app.views;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import cn.mimeria.app.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Description: 日期时间选择，结果格式 yyyy-MM-dd HH:mm，可选范围 startDate 至 endDate
 */
public class CustomDatePicker {
    private Context context;
    private ResultHandler handler;
    private long startMillis, endMillis;
    private String title;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public interface ResultHandler {
        void handle(String time);
    }

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        this.startMillis = DateUtils.stringToTimestamp(startDate, DateUtils.YYYY_MM_DD_HH_MM);
        this.endMillis = DateUtils.stringToTimestamp(endDate, DateUtils.YYYY_MM_DD_HH_MM);
    }

    /**
     * 是否循环滚动（系统选择器不循环）
     */
    public void setIsLoop(boolean isLoop) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void show(String currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(DateUtils.stringToTimestamp(currentTime, DateUtils.YYYY_MM_DD_HH_MM));
        datePicker = new DatePicker(context);
        datePicker.setMinDate(startMillis);
        datePicker.setMaxDate(endMillis);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> handler.handle(getTime()))
                .show();
    }

    private String getTime() {
        return String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute());
    }
}
