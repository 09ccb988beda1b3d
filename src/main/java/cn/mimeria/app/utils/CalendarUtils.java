package cn.mimeria.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * 系统日历提醒
 */
public class CalendarUtils {

    public interface onCalendarRemindListener {
        enum Status {
            NO_CALENDAR, ADD_EVENT_FAILED, ADD_REMIND_FAILED, DELETE_FAILED
        }

        void onSuccess();

        void onFailed(Status status);
    }

    /**
     * 添加日历事件和提醒
     *
     * @param remindMinutes 提前几分钟提醒
     */
    public static void addCalendarEventRemind(Context context, String title, String desc, long startMillis, long endMillis,
                                              int remindMinutes, onCalendarRemindListener listener) {
        long calendarId = getCalendarId(context);
        if (calendarId < 0) {
            listener.onFailed(onCalendarRemindListener.Status.NO_CALENDAR);
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, desc);
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.DTEND, endMillis);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (eventUri == null) {
            listener.onFailed(onCalendarRemindListener.Status.ADD_EVENT_FAILED);
            return;
        }
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventUri.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, remindMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        if (context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
            listener.onFailed(onCalendarRemindListener.Status.ADD_REMIND_FAILED);
            return;
        }
        listener.onSuccess();
    }

    /**
     * 删除标题、描述和开始时间都相同的日历事件
     */
    public static void deleteCalendarEventRemind(Context context, String title, String desc, long startMillis,
                                                 onCalendarRemindListener listener) {
        int rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DESCRIPTION + "=? AND "
                        + CalendarContract.Events.DTSTART + "=?",
                new String[]{title, desc, String.valueOf(startMillis)});
        if (rows > 0) {
            listener.onSuccess();
        } else {
            listener.onFailed(onCalendarRemindListener.Status.DELETE_FAILED);
        }
    }

    private static long getCalendarId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }
}
