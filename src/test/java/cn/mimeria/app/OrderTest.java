package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.activity.order.AddOrderActivity;
import cn.mimeria.app.activity.order.EditOrderActivity;
import cn.mimeria.app.activity.order.OrderActivity;
import cn.mimeria.app.activity.order.SelectClientActivity;
import cn.mimeria.app.activity.order.ShowOrderActivity;
import cn.mimeria.app.models.StatsOrderModel;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OrderTest extends AppTestBase {
    private String mobile;
    private String staff;
    private int client;

    /** A staff with one client; the test adds its rows, then signs in. */
    private void newStaff() {
        mobile = staffInService("");
        staff = (String) BACKEND.accounts.staffByMobile(mobile).get("id");
        client = BACKEND.clients.add(staff, "13800000301", "王五", "王记");
    }

    /** An admin, who may edit and delete, with one client. */
    private void newAdmin() {
        String company = BACKEND.accounts.addCompany("米墨科技");
        BACKEND.accounts.setServiceEnd(company, System.currentTimeMillis() / 1000 + 3600);
        mobile = "1360000" + String.format("%04d", ++mobiles);
        staff = BACKEND.accounts.addStaff(company, mobile, "管理员", "", true);
        client = BACKEND.clients.add(staff, "13800000301", "王五", "王记");
    }

    private Activity workbenchChannel(int channelId) {
        tap(tab(signIn(mobile), 4).findViewById(channelId));
        return next();
    }

    @Test
    public void addsAnOrderWithItsContractAndPicture() throws IOException {
        newStaff();
        Activity orders = workbenchChannel(R.id.ll_order);
        assertTrue(orders instanceof OrderActivity);
        click(orders, R.id.ll_action);
        Activity add = next();
        assertTrue(add instanceof AddOrderActivity);

        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.label_select_client), ShadowToast.getTextOfLatestToast());
        click(add, R.id.rl_select_client);
        Activity select = nextForResult(add);
        assertTrue(select instanceof SelectClientActivity);
        tap(row(select.findViewById(R.id.rv_list), 0));
        returnResult(select);
        assertEquals("王五", ((TextView) add.findViewById(R.id.tv_order_client)).getText().toString());

        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.hint_order_amount), ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_order_amount, "1200.50");
        click(add, R.id.rl_order_date);
        pickDate();
        click(add, R.id.tv_add_contract);
        type(add, R.id.edit_contract_title, "年度服务合同");
        click(add, R.id.rl_contract_start);
        pickDate();
        click(add, R.id.rl_contract_end);
        pickDate();

        RecyclerView pictures = add.findViewById(R.id.recyclerView);
        tap(row(pictures, 0).findViewById(R.id.iv_pic));
        ShadowActivityResult pick = new ShadowActivityResult(add);
        ImageItem image = new ImageItem();
        image.path = picture(add, "合同首页").getPath();
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(image);
        pick.answer(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, images));

        click(add, R.id.ll_save);
        settleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(Duration.ofSeconds(2));
        assertTrue(add.isFinishing());

        Map<String, Object> contract = BACKEND.orders.latest("contract", staff);
        assertEquals("年度服务合同", contract.get("title"));
        assertEquals(1, ((List<?>) contract.get("keys")).size());
        assertEquals("1200.50", ((Map<?, ?>) contract.get("order")).get("amount"));
    }

    @Test
    public void viewsEditsAndDeletesAnOrder() {
        newAdmin();
        int order = BACKEND.orders.addOrder(staff, client, "800");
        Activity orders = workbenchChannel(R.id.ll_order);
        tap(row(orders.findViewById(R.id.rv_list), 0));
        Activity show = next();
        assertTrue(show instanceof ShowOrderActivity);
        assertEquals("￥800元", ((TextView) show.findViewById(R.id.tv_order_amount)).getText().toString());

        click(show, R.id.ll_action);
        tap(popup().findViewById(R.id.tv_edit));
        Activity edit = next();
        assertTrue(edit instanceof EditOrderActivity);
        type(edit, R.id.edit_order_amount, "900");
        click(edit, R.id.ll_save);
        assertEquals("900", BACKEND.orders.get("order", order).get("amount"));

        click(show, R.id.ll_action);
        tap(popup().findViewById(R.id.tv_del));
        assertNull(BACKEND.orders.get("order", order));
    }

    @Test
    public void statisticsAreComputedFromTheStoredRows() {
        newStaff();
        int order = BACKEND.orders.addOrder(staff, client, "100");
        BACKEND.orders.addOrder(staff, client, "200");
        BACKEND.orders.addPayback(staff, client, order, 1, "50");
        BACKEND.orders.addPayback(staff, client, order, 2, "20");
        MainActivity main = signIn(mobile);
        View workbench = tab(main, 4);

        tap(workbench.findViewById(R.id.ll_stats_order));
        StatsOrderModel today = (StatsOrderModel) rows(next().findViewById(R.id.rv_list)).get(0);
        assertEquals(2, today.getTotal());
        assertEquals("300", today.getAmount());

        tap(workbench.findViewById(R.id.ll_stats_payback));
        StatsOrderModel paid = (StatsOrderModel) rows(next().findViewById(R.id.rv_list)).get(0);
        assertEquals(2, paid.getTotal());
        assertEquals("30", paid.getAmount());
    }
}
