package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.activity.clue.AddClueActivity;
import cn.mimeria.app.activity.order.OrderActivity;
import cn.mimeria.app.models.BusinessModel;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.ClueModel;

import com.chad.library.adapter.base.BaseQuickAdapter;

import io.realm.Realm;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainTest extends AppTestBase {

    private static List<?> rows(View tab, int recyclerId) {
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) tab.findViewById(recyclerId)).getAdapter()).getData();
    }

    @Test
    public void signsInToTheFiveTabsEachWithItsList() {
        String mobile = staffInService("");
        String staff = staffId(mobile);
        BACKEND.clues.add((String) BACKEND.accounts.staff(staff).get("company_id"), staff, "13800000001", "李四", "线索公司");
        BACKEND.clients.add(staff, "13800000002", "王五", "客户公司");
        BACKEND.businesses.add(staff, "商机公司");
        Realm.getDefaultInstance().executeTransaction(realm -> {
            CallGroupItem call = realm.createObject(CallGroupItem.class);
            call.setNumber("13800000003");
            call.setDuration("30");
        });
        MainActivity main = signIn(mobile);

        ViewPager pager = main.findViewById(R.id.view_pager);
        String[] titles = {"线索", "客户", "拨号", "商机", "工作台"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        assertEquals("13800000001", ((ClueModel) rows(tab(main, 0), R.id.recycler_view).get(0)).getContact_mobile());
        assertEquals("王五", ((CallGroupItem) rows(tab(main, 1), R.id.recycler_view).get(0)).getName());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("13800000003", ((CallGroupItem) rows(tab(main, 2), R.id.recycler_view).get(0)).getNumber());
        assertEquals("商机公司", ((BusinessModel) rows(tab(main, 3), R.id.recyclerView).get(0)).getCompany());

        // with its token the app opens straight on the main screen
        start(SplashActivity.class);
        waitFor(Duration.ofSeconds(2));
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void workbenchShowsTheStaffAndTheCallFigures() {
        String mobile = staffInService("");
        BACKEND.lists.addCall(staffId(mobile), "13800000004", 90);
        BACKEND.lists.addCall(staffId(mobile), "13800000005", 0);
        View mine = tab(signIn(mobile), 4);

        assertEquals("张三", ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(mobile, ((TextView) mine.findViewById(R.id.tv_mobile)).getText().toString());
        assertEquals("米墨科技", ((TextView) mine.findViewById(R.id.tv_company)).getText().toString());
        assertEquals("1/2", ((TextView) mine.findViewById(R.id.tv_call_count)).getText().toString());
        assertEquals("00:01:30", ((TextView) mine.findViewById(R.id.tv_total_duration)).getText().toString());
        assertEquals("00:01:30", ((TextView) mine.findViewById(R.id.tv_average_duration)).getText().toString());
    }

    @Test
    public void channelsFollowTheRoleRights() {
        String allowed = staffInService("");
        tab(signIn(allowed), 4).findViewById(R.id.ll_order).performClick();
        assertEquals(OrderActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        String denied = staffInService("");
        BACKEND.accounts.deny(staffId(denied), "sales_order.s_list");
        tab(signIn(denied), 4).findViewById(R.id.ll_order).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("暂无权限，不能进行此操作", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aListTheRoleMayNotSeeShowsTheNoPermissionDialog() {
        String mobile = staffInService("");
        BACKEND.accounts.deny(staffId(mobile), "client.s_list");
        MainActivity main = signIn(mobile);
        tab(main, 1);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("暂无权限", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        assertTrue(!main.isFinishing());
    }

    @Test
    public void clueAddedElsewhereShowsInTheClueTab() {
        MainActivity main = signIn(staffInService(""));
        View clues = tab(main, 0);
        assertEquals(0, rows(clues, R.id.recycler_view).size());

        clues.findViewById(R.id.ll_action).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_manual).performClick();
        settle();
        Activity add = next();
        assertTrue(add instanceof AddClueActivity);
        type(add, R.id.edt_clue_mobile, "13800000006");
        type(add, R.id.edt_clue_name, "赵六");
        click(add, R.id.ll_save);

        assertEquals("赵六", ((ClueModel) rows(clues, R.id.recycler_view).get(0)).getContact_name());
    }
}
