package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.activity.custom.EditCustomActivity;
import cn.mimeria.app.activity.mine.AutomaticActivity;
import cn.mimeria.app.activity.mine.BusinessActivity;
import cn.mimeria.app.activity.mine.PrivateResActivity;
import cn.mimeria.app.activity.mine.ResourceActivity;
import cn.mimeria.app.models.BusinessModel;
import cn.mimeria.app.models.ResourceModel;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The older resource screens: private resources with their auto-dial, the company directory, the older business list. */
public class ResourceTest extends AppTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static android.view.View menu() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void listsPrivateResourcesPageByPageCallsMarksAndEditsOne() {
        newStaff();
        int called = BACKEND.clues.add(company, staff, "13800000800", "赵六", "丁公司");
        for (int i = 1; i <= 20; i++) BACKEND.clues.add(company, staff, String.format("138000008%02d", i), "", "");
        PrivateResActivity.runActivity(signIn(mobile));
        Activity resources = next();
        RecyclerView list = resources.findViewById(R.id.recycler_view);
        assertEquals(20, rows(list).size());
        assertEquals(resources.getString(R.string.mine_private) + "(21)", text(resources, R.id.tv_title));
        list.scrollToPosition(20);
        row(list, 20);
        settle();
        assertEquals(21, rows(list).size());

        allowCalls();
        tap(row(list, 20));
        assertEquals(Uri.parse("tel:13800000800"), nextCall().getData());
        row(list, 20).performLongClick();
        tap(menu().findViewById(R.id.tv_set_custom));
        Activity edit = next();
        assertTrue(edit instanceof EditCustomActivity);
        assertEquals("赵六", ((EditText) edit.findViewById(R.id.edt_custom_name)).getText().toString());
        type(edit, R.id.edt_add_log, "有意向");
        click(edit, R.id.ll_save);
        assertEquals("丁公司", BACKEND.customs.of(company, "13800000800").get("company"));

        row(list, 20).performLongClick();
        tap(menu().findViewById(R.id.tv_retry_call));
        assertEquals(1, BACKEND.clues.get(called).get("call_status"));
    }

    @Test
    public void afterACallTheAutoDialPageShowsTheNextNumberAndItsKeysAreReadBack() {
        newStaff();
        BACKEND.clues.add(company, staff, "13800000814", "赵六", "丁公司");
        int third = BACKEND.clues.add(company, staff, "13800000813", "王五", "丙公司");
        int second = BACKEND.clues.add(company, staff, "13800000812", "李四", "乙公司");
        int first = BACKEND.clues.add(company, staff, "13800000811", "张三", "甲公司");
        PrivateResActivity.runActivity(signIn(mobile));
        Activity resources = next();
        allowCalls();
        TelephonyManager telephony = (TelephonyManager) resources.getSystemService(Context.TELEPHONY_SERVICE);
        Runnable callEnds = () -> {
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            settle();
        };
        tap(row(resources.findViewById(R.id.recycler_view), 0));
        assertEquals(Uri.parse("tel:13800000811"), nextCall().getData());
        callEnds.run();
        Activity auto = next();
        assertTrue(auto instanceof AutomaticActivity);
        assertEquals("13800000811", text(auto, R.id.this_number));
        assertEquals("李四", text(auto, R.id.next_name));
        assertTrue(text(auto, R.id.time).endsWith("秒后即将拨打下一个号码"));

        click(auto, R.id.redial_later);
        assertEquals("需重播标记成功", ShadowToast.getTextOfLatestToast());
        click(auto, R.id.Immediately_redial);
        assertEquals(Uri.parse("tel:13800000811"), nextCall().getData());
        returnTo(resources);
        assertEquals(1, BACKEND.clues.get(first).get("call_status"));

        // the countdown runs out: the next number is called, and auto-dial goes on from it
        callEnds.run();
        auto = next();
        assertEquals("13800000811", text(auto, R.id.this_number));
        waitFor(Duration.ofSeconds(3));
        assertTrue(auto.isFinishing());
        assertEquals(Uri.parse("tel:13800000812"), nextCall().getData());

        // redial later, then call now: when the list comes back after that call, the number marked is the one pressed for
        callEnds.run();
        auto = next();
        assertEquals("13800000812", text(auto, R.id.this_number));
        assertEquals("13800000813", text(auto, R.id.next_call));
        click(auto, R.id.redial_later);
        click(auto, R.id.immediately_call);
        assertEquals(Uri.parse("tel:13800000813"), nextCall().getData());
        callEnds.run();
        auto = next();
        returnTo(resources);
        assertEquals(1, BACKEND.clues.get(second).get("call_status"));
        assertEquals(0, BACKEND.clues.get(third).get("call_status"));

        assertEquals("13800000813", text(auto, R.id.this_number));
        click(auto, R.id.mark_the_customer);
        assertTrue(auto.isFinishing());
        returnTo(resources);
        Activity edit = next();
        assertTrue(edit instanceof EditCustomActivity);
        assertEquals("王五", ((EditText) edit.findViewById(R.id.edt_custom_name)).getText().toString());

        // stopped: neither the countdown nor a call's end dials or opens the page again
        waitFor(Duration.ofSeconds(3));
        callEnds.run();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // dialled again from the list, auto-dial goes on to the last number, which is marked called once its call ends
        RecyclerView list = resources.findViewById(R.id.recycler_view);
        tap(row(list, 2));
        nextCall();
        callEnds.run();
        next();
        waitFor(Duration.ofSeconds(3));
        assertEquals(Uri.parse("tel:13800000814"), nextCall().getData());
        callEnds.run();
        assertEquals(2, ((ResourceModel) rows(list).get(3)).getCall_status());
    }

    @Test
    public void theCompanyDirectoryIsFilteredOrderedAndImportedIntoMyBusinesses() {
        newStaff();
        BACKEND.businesses.addCompanyToDirectory("深圳甲科技有限公司", "1.101.10101", "1.102", "2019-03-01");
        BACKEND.businesses.addCompanyToDirectory("广州乙餐饮有限公司", "1.102.10201", "2.201", "2020-06-01");
        BACKEND.businesses.addCompanyToDirectory("杭州丙机械有限公司", "2.201.20101", "1.101", "2018-01-01");
        BACKEND.businesses.addToDirectory("深圳甲科技有限公司", "13800000901", "周经理");
        BACKEND.businesses.add(staff, "广州乙餐饮有限公司");
        MainActivity main = signIn(mobile);
        main.startActivity(new Intent(main, ResourceActivity.class));
        Activity directory = next();
        RecyclerView list = directory.findViewById(R.id.recyclerview);
        assertEquals("广州乙餐饮有限公司", ((ResourceModel) rows(list).get(0)).getCompany_name());
        assertEquals(1, ((ResourceModel) rows(list).get(0)).getIs_assign());

        click(directory, R.id.tv_filter_order);
        tap(option(popup(), "注册时间正序"));
        assertEquals("杭州丙机械有限公司", ((ResourceModel) rows(list).get(0)).getCompany_name());
        click(directory, R.id.tv_filter_area);
        tap(option(popup(), "广东省"));
        tap(option(popup(), "全省"));
        assertEquals(2, rows(list).size());
        assertEquals("周经理", ((ResourceModel) rows(list).get(0)).getContact());

        click(directory, R.id.fab);
        assertEquals("成功导入1个企业，1个已在我的商机中", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals(Arrays.asList("深圳甲科技有限公司", "广州乙餐饮有限公司"), BACKEND.businesses.of(staff));

        click(directory, R.id.tv_filter_trade);
        tap(option(popup(), "制造业"));
        tap(option(popup(), "全部"));
        assertEquals(1, rows(list).size());
        assertEquals(1, ((ResourceModel) rows(list).get(0)).getIs_assign());
        assertEquals("东莞市", cityWithoutDistricts(directory));
    }

    /** A city that has no districts, chosen in the area filter: the filter names it. */
    private static String cityWithoutDistricts(Activity screen) {
        click(screen, R.id.tv_filter_area);
        tap(option(popup(), "广东省"));
        tap(option(popup(), "东莞市"));
        return ((com.allen.library.SuperTextView) screen.findViewById(R.id.tv_filter_area)).getCenterString();
    }

    @Test
    public void theOlderBusinessListIsFilteredAndOneSaved() {
        newStaff();
        BACKEND.businesses.addCompanyToDirectory("深圳甲科技有限公司", "1.101.10101", "1.102", "2019-03-01");
        BACKEND.businesses.addCompanyToDirectory("杭州丙机械有限公司", "2.201.20101", "1.101", "2018-01-01");
        BusinessActivity.runActivity(signIn(mobile));
        Activity businesses = next();
        RecyclerView list = businesses.findViewById(R.id.recycler_view);
        click(businesses, R.id.tv_filter_area);
        tap(option(popup(), "浙江省"));
        tap(option(popup(), "杭州市"));
        tap(option(popup(), "西湖区"));
        assertEquals("杭州丙机械有限公司", ((BusinessModel) rows(list).get(0)).getCompany());
        assertEquals(1, rows(list).size());
        click(businesses, R.id.fab);
        assertEquals(Arrays.asList("杭州丙机械有限公司"), BACKEND.businesses.of(staff));
        assertEquals("东莞市", cityWithoutDistricts(businesses));
    }
}
