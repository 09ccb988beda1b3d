package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mimeria.app.activity.custom.AddCustomActivity;
import cn.mimeria.app.activity.custom.CustomActivity;
import cn.mimeria.app.activity.custom.EditCustomActivity;
import cn.mimeria.app.fragment.CustomFragment;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.models.FollowModel;
import com.donkingliang.labels.LabelsView;

import io.realm.Realm;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older "custom" module: its customers list, detail, add and edit screens on api/callchat. */
public class CustomTest extends AppTestBase {

    private View customs;

    private RecyclerView list() {
        if (customs == null) {
            signIn(mobile);
            customs = hold(CustomFragment.newInstance()).getView();
        }
        return customs.findViewById(R.id.recycler_view);
    }

    private static void label(View screen, int labelsId, int index) {
        tap(((ViewGroup) screen.findViewById(labelsId)).getChildAt(index));
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void listsTheCustomersPageByPageAndFiltersThem() {
        newStaff();
        for (int i = 0; i < 21; i++) BACKEND.customs.add(company, String.format("138000007%02d", i), "客户" + i, i % 5, i % 4);
        BACKEND.customs.add(company, "13800000799", "王老板", -1, 3);
        RecyclerView list = list();
        assertEquals(20, rows(list).size());
        assertEquals(getString(R.string.label_custom_count) + 22, ((TextView) customs.findViewById(R.id.tv_custom_count)).getText().toString());
        list.scrollToPosition(20);
        row(list, 20);
        settle();
        assertEquals(22, rows(list).size());

        tap(customs.findViewById(R.id.ll_custom_filter));
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        label(filter, R.id.labels_status, 5);
        label(filter, R.id.labels_level, 3);
        tap(filter.findViewById(R.id.btn_search));
        assertEquals("王老板", ((CallGroupItem) rows(list).get(0)).getName());
        assertEquals(1, rows(list).size());

        ((TextView) filter.findViewById(R.id.edt_key)).setText("李");
        tap(filter.findViewById(R.id.btn_search));
        assertEquals(0, rows(list).size());
        assertEquals(getString(R.string.label_custom_count) + 0, ((TextView) customs.findViewById(R.id.tv_custom_count)).getText().toString());
    }

    @Test
    public void addsACustomerWithStatusLevelAndAFirstLog() {
        newStaff();
        RecyclerView list = list();
        tap(customs.findViewById(R.id.fab_add_custom));
        Activity add = nextForResult((Activity) customs.getContext());
        assertTrue(add instanceof AddCustomActivity);
        click(add, R.id.ll_save);
        assertEquals("请输入客户电话", ShadowToast.getTextOfLatestToast());

        label(add.getWindow().getDecorView(), R.id.labels_status, 3);
        label(add.getWindow().getDecorView(), R.id.labels_level, 2);
        type(add, R.id.edt_add_log, "约了下周面谈");
        type(add, R.id.edt_custom_name, "赵经理");
        type(add, R.id.edt_custom_mobile, "13800000711");
        click(add, R.id.ll_save);
        Map<String, Object> saved = BACKEND.customs.of(company, "13800000711");
        assertEquals(3, saved.get("status"));
        assertEquals(2, saved.get("level"));
        assertEquals("约了下周面谈", saved.get("last_log"));

        waitFor(Duration.ofSeconds(1));
        returnResult(add);
        assertEquals("赵经理", ((CallGroupItem) rows(list).get(0)).getName());
    }

    @Test
    public void opensACustomerWithItsCallsAndFollowUpsEditsAndCallsIt() {
        newStaff();
        BACKEND.customs.add(company, "13800000721", "钱总", 1, 1);
        RecyclerView list = list();
        long now = System.currentTimeMillis() / 1000;
        callsLogged(now - 120, now - 60);
        tap(row(list, 0));
        Activity custom = nextForResult((Activity) customs.getContext());
        assertTrue(custom instanceof CustomActivity);
        assertEquals("钱总", ((TextView) custom.findViewById(R.id.tv_custom_name)).getText().toString());
        assertEquals(getString(R.string.custom_status1), ((TextView) custom.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(getString(R.string.custom_level1), ((TextView) custom.findViewById(R.id.tv_level)).getText().toString());
        RecyclerView calls = custom.findViewById(R.id.fl_fragment_record).findViewById(R.id.recycler_view);
        assertEquals(now - 60, ((CallLogItem) rows(calls).get(0)).getDate());
        assertEquals(2, rows(calls).size());

        click(custom, R.id.iv_edit);
        Activity edit = nextForResult(custom);
        assertTrue(edit instanceof EditCustomActivity);
        // the status picker holds one value: another status, then the stored one again, leaves that one alone selected
        label(edit.getWindow().getDecorView(), R.id.labels_status, 4);
        label(edit.getWindow().getDecorView(), R.id.labels_status, 1);
        assertEquals(Arrays.asList(1), ((LabelsView) edit.findViewById(R.id.labels_status)).getSelectLabels());
        type(edit, R.id.edt_custom_company, "钱记");
        type(edit, R.id.edt_add_log, "已签约");
        click(edit, R.id.ll_save);
        waitFor(Duration.ofSeconds(1));
        returnResult(edit);
        returnTo(custom);
        assertEquals("钱记", ((TextView) custom.findViewById(R.id.tv_company)).getText().toString());
        assertEquals(getString(R.string.custom_status1), ((TextView) custom.findViewById(R.id.tv_status)).getText().toString());
        RecyclerView follows = custom.findViewById(R.id.fl_fragment_log).findViewById(R.id.recycler_view);
        assertEquals("已签约", ((FollowModel) rows(follows).get(0)).getContent());

        // the call made from the open screen is listed when the screen comes back
        allowCalls();
        click(custom, R.id.iv_call);
        assertEquals(Uri.parse("tel:13800000721"), nextCall().getData());
        callsLogged(now);
        returnTo(custom);
        assertEquals(now, ((CallLogItem) rows(calls).get(0)).getDate());
        assertEquals(3, rows(calls).size());

        // back in the list, the row shows the edited customer
        click(custom, R.id.ll_back);
        returnResult(custom);
        assertEquals("钱记", ((CallGroupItem) rows(list).get(0)).getCompany());
    }

    /** The phone's call log keeps calls to the customer, made at these times. */
    private static void callsLogged(long... dates) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (long date : dates) {
                CallLogItem call = realm.createObject(CallLogItem.class);
                call.setNumber("13800000721");
                call.setType("2");
                call.setDuration("30");
                call.setDate(date);
            }
        });
    }

    @Test
    public void deletesACustomerFromTheListAfterTheConfirm() {
        newStaff();
        BACKEND.customs.add(company, "13800000731", "孙总", 0, 0);
        RecyclerView list = list();
        longPress(row(list, 0));
        // the long press opens only the confirm, not the customer too
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertNull(BACKEND.customs.of(company, "13800000731"));
        assertEquals(0, rows(list).size());
    }
}
