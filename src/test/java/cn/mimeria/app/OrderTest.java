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
    private int client;

    /** A staff with one client. */
    @Override
    protected void newStaff() {
        super.newStaff();
        client = BACKEND.clients.add(staff, "13800000301", "王五", "王记");
    }

    /** An admin with one client. */
    @Override
    protected void newAdmin() {
        super.newAdmin();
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
        fillOrderWithContract(add, "1200.50", "年度服务合同");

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

        // a contract form removed after a refused save is not sent with the order saved next
        click(orders, R.id.ll_action);
        add = next();
        pickFirst(add, R.id.rl_select_client);
        fillOrderWithContract(add, "300", "作废合同");
        BACKEND.clients.set(client, "company_id", "");
        click(add, R.id.ll_save);
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        BACKEND.clients.set(client, "company_id", company);
        click(add, R.id.tv_del_contract);
        click(add, R.id.ll_save);
        assertEquals("300", BACKEND.orders.latest("order", staff).get("amount"));
        assertEquals("年度服务合同", BACKEND.orders.latest("contract", staff).get("title"));
    }

    @Test
    public void viewsEditsAndDeletesAnOrder() {
        newAdmin();
        int order = BACKEND.orders.addOrder(staff, client, "800");
        BACKEND.orders.addContract(staff, client, order, "订单合同");
        Activity orders = workbenchChannel(R.id.ll_order);
        tap(row(orders.findViewById(R.id.rv_list), 0));
        Activity show = next();
        assertTrue(show instanceof ShowOrderActivity);
        assertEquals("￥800元", ((TextView) show.findViewById(R.id.tv_order_amount)).getText().toString());
        click(show, R.id.stv_contract);
        assertEquals("订单合同", ((TextView) next().findViewById(R.id.tv_contract_title)).getText().toString());
        click(show, R.id.stv_client);
        assertEquals("王记", ((TextView) next().findViewById(R.id.tv_company)).getText().toString());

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

    /** The order's amount and date, and a contract form with its title and dates. */
    private static void fillOrderWithContract(Activity add, String amount, String title) {
        type(add, R.id.edit_order_amount, amount);
        click(add, R.id.rl_order_date);
        pickDate();
        click(add, R.id.tv_add_contract);
        type(add, R.id.edit_contract_title, title);
        click(add, R.id.rl_contract_start);
        pickDate();
        click(add, R.id.rl_contract_end);
        pickDate();
    }

    /** The client, then its order, picked as the user does on the add screens. */
    private static void pickClientAndOrder(Activity add) {
        pickFirst(add, R.id.rl_select_client);
        pickFirst(add, R.id.rl_select_order);
    }

    /** The first row of the list the picker opens. */
    private static void pickFirst(Activity add, int pickerId) {
        click(add, pickerId);
        Activity picker = nextForResult(add);
        tap(row(picker.findViewById(R.id.rv_list), 0));
        returnResult(picker);
    }

    /** Another client, picked after the first one's order, takes that order away: the screen asks for an order of its own. */
    private int pickAnotherClient(Activity add) {
        int other = BACKEND.clients.add(staff, "13800000302", "赵六", "赵记");
        pickFirst(add, R.id.rl_select_client);
        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.label_select_order), ShadowToast.getTextOfLatestToast());
        int order = BACKEND.orders.addOrder(staff, other, "80");
        pickFirst(add, R.id.rl_select_order);
        return order;
    }

    @Test
    public void addsViewsAndEditsAContractDroppingAnOldPicture() {
        newAdmin();
        int order = BACKEND.orders.addOrder(staff, client, "500");
        int old = BACKEND.orders.addContract(staff, client, order, "旧合同", "page1.jpg", "page2.jpg");
        Activity contracts = workbenchChannel(R.id.ll_contract);
        click(contracts, R.id.ll_action);
        Activity add = next();
        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.label_select_client), ShadowToast.getTextOfLatestToast());
        pickClientAndOrder(add);
        order = pickAnotherClient(add);
        type(add, R.id.edit_contract_title, "补充协议");
        click(add, R.id.rl_contract_start);
        pickDate();
        click(add, R.id.rl_contract_end);
        pickDate();
        click(add, R.id.ll_save);
        waitFor(Duration.ofSeconds(2));
        Map<String, Object> added = BACKEND.orders.latest("contract", staff);
        assertEquals("补充协议", added.get("title"));
        assertEquals(order, ((Map<?, ?>) added.get("order")).get("id"));

        contracts.finish();
        contracts = workbenchChannel(R.id.ll_contract);
        tap(row(contracts.findViewById(R.id.rv_list), 1));
        Activity show = next();
        assertEquals("旧合同", ((TextView) show.findViewById(R.id.tv_contract_title)).getText().toString());
        click(show, R.id.ll_action);
        Activity edit = next();
        tap(row(edit.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_del));
        click(edit, R.id.ll_save);
        settleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(java.util.Collections.singletonList("page2.jpg"), BACKEND.orders.get("contract", old).get("keys"));
    }

    @Test
    public void addsARefundThenViewsAndDeletesIt() {
        newAdmin();
        BACKEND.orders.addOrder(staff, client, "500");
        Activity paybacks = workbenchChannel(R.id.ll_payback);
        click(paybacks, R.id.ll_action);
        Activity add = next();
        // the screen starts on a payback (type 1) in cash (way 1)
        assertEquals(add.getString(R.string.label_payback_amount), ((TextView) add.findViewById(R.id.tv_label_payback_amount)).getText().toString());
        assertEquals("现金", ((TextView) add.findViewById(R.id.tv_payback_way)).getText().toString());
        pickClientAndOrder(add);
        int order = pickAnotherClient(add);
        click(add, R.id.rl_payback_type);
        choose(1);
        type(add, R.id.edit_payback_amount, "120");
        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.hint_refund_reason), ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_refund_reason, "服务未完成");
        click(add, R.id.rl_payback_date);
        pickDate();
        click(add, R.id.rl_payback_way);
        choose(2);
        click(add, R.id.ll_save);
        waitFor(Duration.ofSeconds(2));
        Map<String, Object> refund = BACKEND.orders.latest("payback", staff);
        assertEquals(2, refund.get("type"));
        assertEquals(3, refund.get("way"));
        assertEquals("服务未完成", refund.get("reason"));
        assertEquals(order, ((Map<?, ?>) refund.get("order")).get("id"));

        paybacks.finish();
        paybacks = workbenchChannel(R.id.ll_payback);
        tap(row(paybacks.findViewById(R.id.rv_list), 0));
        Activity show = next();
        assertEquals("￥120元", ((TextView) show.findViewById(R.id.tv_payback_amount)).getText().toString());
        click(show, R.id.ll_action);
        tap(popup().findViewById(R.id.tv_edit));
        Activity edit = next();
        type(edit, R.id.edit_payback_amount, "100");
        click(edit, R.id.ll_save);
        settleUntil(() -> "100".equals(BACKEND.orders.latest("payback", staff).get("amount")));
        assertEquals("100", BACKEND.orders.latest("payback", staff).get("amount"));

        click(show, R.id.ll_action);
        tap(popup().findViewById(R.id.tv_del));
        assertNull(BACKEND.orders.latest("payback", staff));
    }

    @Test
    public void aClientsTabsListItsRowsAndAddAnOrderForIt() {
        newStaff();
        int order = BACKEND.orders.addOrder(staff, client, "600");
        BACKEND.orders.addContract(staff, client, order, "客户合同");
        BACKEND.orders.addPayback(staff, client, order, 1, "300");
        MainActivity main = signIn(mobile);
        RecyclerView list = tab(main, 1).findViewById(R.id.recycler_view);
        tap(row(list, 0).findViewById(R.id.ll_order));
        Activity fromRow = next();
        assertTrue(fromRow instanceof AddOrderActivity);
        assertEquals("王五", ((TextView) fromRow.findViewById(R.id.tv_order_client)).getText().toString());
        fromRow.finish();

        tap(row(list, 0));
        Activity client = next();
        android.support.v4.view.ViewPager pager = client.findViewById(R.id.view_pager);
        int[][] tabs = {{3, R.id.recyclerView}, {4, R.id.recycler_view}, {5, R.id.recyclerView}};
        for (int[] tab : tabs) {
            pager.setCurrentItem(tab[0]);
            settle();
            View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, tab[0])).getView();
            assertEquals(1, rows(page.findViewById(tab[1])).size());
        }
        pager.setCurrentItem(3);
        settle();
        click(client, R.id.btn_bottom);
        Activity add = next();
        assertTrue(add instanceof AddOrderActivity);
        assertEquals("王五", ((TextView) add.findViewById(R.id.tv_order_client)).getText().toString());
        // an order without a contract is saved
        type(add, R.id.edit_order_amount, "99");
        click(add, R.id.rl_order_date);
        pickDate();
        click(add, R.id.ll_save);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("99", BACKEND.orders.latest("order", staff).get("amount"));
    }
}
