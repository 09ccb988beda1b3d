package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.activity.remind.AddRemindActivity;
import cn.mimeria.app.activity.remind.EditRemindActivity;
import cn.mimeria.app.activity.remind.RemindActivity;
import cn.mimeria.app.activity.remind.ShowRemindActivity;
import cn.mimeria.app.fragment.RemindFragment;
import cn.mimeria.app.models.RemindItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RemindTest extends AppTestBase {

    private static long inAnHour() {
        return System.currentTimeMillis() / 1000 + 3600;
    }

    private Activity reminders() {
        tap((View) tab(signIn(mobile), 4).findViewById(R.id.iv_remind).getParent());
        return next();
    }

    /** The phone has a calendar the app may write to. */
    private static ShadowContentResolver calendar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        RoboCursor calendars = new RoboCursor();
        calendars.setColumnNames(java.util.Collections.singletonList(CalendarContract.Calendars._ID));
        calendars.setResults(new Object[][]{{1L}});
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        return resolver;
    }

    private static View menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void listsSwitchesOffAndDeletesReminders() {
        newStaff();
        int first = BACKEND.reminds.add(staff, "回访张总", inAnHour());
        int second = BACKEND.reminds.add(staff, "寄合同", inAnHour());
        BACKEND.reminds.add(staff, "已过时", System.currentTimeMillis() / 1000 - 60);
        Activity reminders = reminders();
        assertTrue(reminders instanceof RemindActivity);
        RecyclerView list = reminders.findViewById(R.id.rv_list);
        assertEquals(3, rows(list).size());

        row(list, 1).performLongClick();
        tap(menu().findViewById(R.id.tv_no_remind));
        assertEquals(1, BACKEND.reminds.get(second).get("is_close"));

        row(list, 2).performLongClick();
        tap(menu().findViewById(R.id.tv_del_remind));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertNull(BACKEND.reminds.get(first));
        assertEquals(2, rows(list).size());

        // an overdue reminder offers no 不再提醒
        row(list, 0).performLongClick();
        assertEquals(View.GONE, menu().findViewById(R.id.tv_no_remind).getVisibility());
    }

    @Test
    public void addsAReminderAlsoToTheCalendar() {
        newStaff();
        Activity reminders = reminders();
        ShadowContentResolver resolver = calendar();
        click(reminders, R.id.fab_add_remind);
        Activity add = next();
        assertTrue(add instanceof AddRemindActivity);
        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.hind_remind_content), ShadowToast.getTextOfLatestToast());

        type(add, R.id.edt_remind_content, "下午回访李总");
        click(add, R.id.ll_remind_date);
        pickDate();
        click(add, R.id.ll_save);

        long chosen = (Long) BACKEND.reminds.latest(staff).get("remind_time") * 1000;
        assertTrue(chosen > System.currentTimeMillis() - 60000);
        ShadowContentResolver.InsertStatement event = resolver.getInsertStatements().get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getUri());
        assertEquals("下午回访李总", event.getContentValues().getAsString(CalendarContract.Events.TITLE));
        assertEquals(chosen, (long) event.getContentValues().getAsLong(CalendarContract.Events.DTSTART));
    }

    @Test
    public void theRemindFragmentListsSwitchesOffAndDeletesTheStoredReminders() {
        ShadowContentResolver resolver = calendar();
        io.realm.Realm.getDefaultInstance().executeTransaction(realm -> {
            for (int id = 1; id <= 2; id++) {
                realm.copyToRealm(new com.google.gson.Gson().fromJson("{\"id\":" + id + ",\"remind\":1,\"date\":" + (id * 1000) + ",\"content\":\"回访" + id + "\"}", RemindItem.class));
            }
        });
        RecyclerView list = hold(RemindFragment.newInstance()).getView().findViewById(R.id.recycler_view);
        assertEquals(2, rows(list).size());

        row(list, 0).performLongClick();
        tap(menu().findViewById(R.id.tv_no_remind));
        assertEquals(0, io.realm.Realm.getDefaultInstance().where(RemindItem.class).equalTo("id", 2).findFirst().getRemind());

        row(list, 1).performLongClick();
        tap(menu().findViewById(R.id.tv_del_remind));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertEquals(1, io.realm.Realm.getDefaultInstance().where(RemindItem.class).findAll().size());
        assertEquals(1, rows(list).size());
        assertEquals(CalendarContract.Events.CONTENT_URI, resolver.getDeleteStatements().get(0).getUri());
    }

    @Test
    public void viewsAndEditsAReminder() {
        newStaff();
        int id = BACKEND.reminds.add(staff, "回访王总", inAnHour());
        Activity reminders = reminders();
        ShadowContentResolver resolver = calendar();
        RecyclerView list = reminders.findViewById(R.id.rv_list);
        tap(row(list, 0));
        Activity show = next();
        assertTrue(show instanceof ShowRemindActivity);
        assertEquals("回访王总", ((TextView) show.findViewById(R.id.tv_remind_content)).getText().toString());
        show.finish();

        row(list, 0).performLongClick();
        tap(menu().findViewById(R.id.tv_edit_remind));
        Activity edit = next();
        assertTrue(edit instanceof EditRemindActivity);
        type(edit, R.id.edt_remind_content, "回访王总和李总");
        // next Monday, 晚上, 20点
        tap(((android.view.ViewGroup) edit.findViewById(R.id.labels_time_week)).getChildAt(0));
        tap(((android.view.ViewGroup) edit.findViewById(R.id.labels_time2)).getChildAt(4));
        tap(((android.view.ViewGroup) edit.findViewById(R.id.labels_time3)).getChildAt(1));
        click(edit, R.id.ll_save);
        assertEquals("回访王总和李总", BACKEND.reminds.get(id).get("content"));
        java.util.Calendar saved = java.util.Calendar.getInstance();
        saved.setTimeInMillis((Long) BACKEND.reminds.get(id).get("remind_time") * 1000);
        assertEquals(20, saved.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(0, saved.get(java.util.Calendar.MINUTE));
        // the calendar event moves with it, at the reminder's time in milliseconds
        ShadowContentResolver.InsertStatement event = resolver.getInsertStatements().get(0);
        assertEquals((Long) BACKEND.reminds.get(id).get("remind_time") * 1000, (long) event.getContentValues().getAsLong(CalendarContract.Events.DTSTART));
    }

    @Test
    public void snoozesFromTheReminderPopup() {
        newStaff();
        int id = BACKEND.reminds.add(staff, "回访赵总", System.currentTimeMillis() / 1000 - 60);
        signIn(mobile);
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), RemindActivity.class)
                .putExtra("from", "notification").putExtra("id", id).putExtra("time", "10:00").putExtra("content", "回访赵总");
        Robolectric.buildActivity(RemindActivity.class, notification).setup();
        settle();
        View popup = popup();
        assertEquals("回访赵总", ((TextView) popup.findViewById(R.id.tv_content)).getText().toString());
        tap(popup.findViewById(R.id.tv_delay));
        assertTrue((Long) BACKEND.reminds.get(id).get("remind_time") > System.currentTimeMillis() / 1000);
    }
}
