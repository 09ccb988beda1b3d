package cn.mimeria.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间工具
 */
public class DateUtils {
    public static final String YYYY_MM_DD = "yyyy-MM-dd";
    public static final String YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    public static final String YYYY_MM_DD_HH_MM_CN = "yyyy年MM月dd日 HH:mm";
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 当前时间戳，单位秒
     */
    public static long currentTimestamp() {
        return currentTimeMillis() / 1000;
    }

    public static Date addInteger(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    /**
     * 日期，格式同 YYYY_MM_DD_HH_MM_CN 的日期部分
     */
    public static String dateToString(Date date) {
        return dateToString(date, "yyyy年MM月dd日");
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 解析时间，返回毫秒；无法解析时为 0
     */
    public static long stringToTimestamp(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String timestampToString(long millis) {
        return timestampToString(millis, YYYY_MM_DD_HH_MM);
    }

    /**
     * 今年的只显示月日时分
     */
    public static String timestampToStringYear(long millis) {
        boolean thisYear = timestampToString(millis, "yyyy").equals(timestampToString(currentTimeMillis(), "yyyy"));
        return timestampToString(millis, thisYear ? "MM-dd HH:mm" : YYYY_MM_DD_HH_MM);
    }

    /**
     * 时长（秒）转 时:分:秒
     */
    public static String formatDuration(long seconds) {
        if (seconds >= 3600) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static Date getThisWeekMonday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, day == Calendar.SUNDAY ? -6 : Calendar.MONDAY - day);
        return calendar.getTime();
    }

    public static String getWeekByTimestamp(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String timestampToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
