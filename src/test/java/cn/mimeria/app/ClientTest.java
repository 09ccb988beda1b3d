package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.activity.client.ClientActivity;
import cn.mimeria.app.activity.client.ClientRecycleActivity;
import cn.mimeria.app.activity.client.ClientSeaActivity;
import cn.mimeria.app.activity.client.EditClientActivity;
import cn.mimeria.app.models.CallGroupItem;
import cn.mimeria.app.models.CallLogItem;
import cn.mimeria.app.models.ClientRemindModel;
import cn.mimeria.app.models.FollowModel;
import cn.mimeria.app.views.ClientRemindPopup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClientTest extends AppTestBase {

    private MainActivity signedIn() {
        newStaff();
        return signIn(mobile);
    }




    private static void label(View popup, int labelsId, int index) {
        tap(((ViewGroup) popup.findViewById(labelsId)).getChildAt(index));
    }

    @Test
    public void listsMyClientsSortedAndFiltered() {
        MainActivity main = signedIn();
        int first = BACKEND.clients.add(staff, "13800000011", "甲", "");
        int second = BACKEND.clients.add(staff, "13800000012", "乙", "");
        BACKEND.clients.add(staff, "13800000013", "丙", "");
        BACKEND.clients.set(first, "followtime", System.currentTimeMillis() / 1000);
        BACKEND.clients.set(second, "level", 2);
        View tab = tab(main, 1);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertEquals(3, rows(list).size());

        tap(tab.findViewById(R.id.ll_sort));
        tap(((RecyclerView) popup().findViewById(R.id.recyclerView)).getChildAt(1));
        assertEquals("甲", ((CallGroupItem) rows(list).get(0)).getName());

        tap(tab.findViewById(R.id.ll_filter));
        View filter = popup();
        label(filter, R.id.labels_level, 2);
        tap(filter.findViewById(R.id.btn_search));
        assertEquals(1, rows(list).size());
        assertEquals("乙", ((CallGroupItem) rows(list).get(0)).getName());
    }

    @Test
    public void searchesByKeywordAndOpensTheClient() {
        MainActivity main = signedIn();
        BACKEND.clients.add(staff, "13800000021", "张老板", "张记");
        BACKEND.clients.add(staff, "13800000022", "李老板", "李记");
        View tab = tab(main, 1);
        tap(tab.findViewById(R.id.ll_search_key));
        View search = popup();
        ((EditText) search.findViewById(R.id.edit_keywords)).setText("李");
        settle();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        assertEquals(1, rows(results).size());

        tap(row(results, 0));
        Activity client = next();
        assertTrue(client instanceof ClientActivity);
        assertEquals("李记", ((TextView) client.findViewById(R.id.tv_company)).getText().toString());
    }

    @Test
    public void addsAClientWithContactTagFirstLogAndCard() throws IOException {
        MainActivity main = signedIn();
        BACKEND.clients.addTag((String) BACKEND.accounts.staff(staff).get("company_id"), "老客户");
        tap(tab(main, 1).findViewById(R.id.ll_action));
        Activity add = next();
        assertTrue(add instanceof AddClientActivity);

        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.hint_client_mobile), ShadowToast.getTextOfLatestToast());

        type(add, R.id.edt_client_mobile, "13800000031");
        type(add, R.id.edt_client_name, "王老板");
        type(add, R.id.edt_client_company, "王记");
        type(add, R.id.edt_follow_log, "初次拜访");
        click(add, R.id.rl_status);
        tap(((RecyclerView) popup().findViewById(R.id.recyclerView)).getChildAt(0));
        click(add, R.id.rl_tag);
        tap(((RecyclerView) popup().findViewById(R.id.recyclerView)).getChildAt(0));
        click(add, R.id.tv_add_contact);
        View contact = ((ViewGroup) add.findViewById(R.id.ll_contact)).getChildAt(0);
        ((EditText) contact.findViewById(R.id.edit_contact_name)).setText("王太太");
        ((EditText) contact.findViewById(R.id.edit_contact_tel)).setText("13800000032");

        click(add, R.id.tv_client_card);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        File card = new File(add.getCacheDir(), "card.jpg");
        try (FileOutputStream out = new FileOutputStream(card)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ImageItem image = new ImageItem();
        image.path = card.getPath();
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(image);
        shadowOf(add).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, images));

        click(add, R.id.ll_save);
        settleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(java.time.Duration.ofSeconds(1));
        assertTrue(add.isFinishing());

        pullToRefresh(main, 1);
        CallGroupItem saved = (CallGroupItem) rows(tab(main, 1).findViewById(R.id.recycler_view)).get(0);
        Map<String, Object> client = BACKEND.clients.get(saved.getId());
        assertEquals("王老板", client.get("name"));
        assertEquals("老客户", client.get("tag"));
        assertEquals("初次拜访", saved.getLast_log());
        // added as 未设置, it is listed as 未设置
        assertEquals(main.getString(R.string.client_status0), ((TextView) row(tab(main, 1).findViewById(R.id.recycler_view), 0).findViewById(R.id.tv_client_status)).getText().toString());
        assertEquals("13800000032", ((Map<?, ?>) ((List<?>) client.get("contacts")).get(0)).get("contact_mobile"));
        assertNotNull(BACKEND.uploads.stored((String) client.get("card_key")));
    }

    /** The client tab's first row opened, as the user taps it. */
    private Activity openFirstClient(MainActivity main) {
        tap(row(tab(main, 1).findViewById(R.id.recycler_view), 0));
        return next();
    }

    private static RecyclerView clientTab(Activity client, int index, int listId) {
        ViewPager pager = client.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        settle();
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView().findViewById(listId);
    }

    @Test
    public void viewsAClientWithItsCallsAndSetsItsStage() {
        MainActivity main = signedIn();
        int id = BACKEND.clients.add(staff, "13800000041", "赵老板", "赵记");
        Realm.getDefaultInstance().executeTransaction(realm -> {
            CallLogItem call = realm.createObject(CallLogItem.class);
            call.setId(7);
            call.setNumber("13800000041");
            call.setDuration("65");
            call.setType("1");
        });
        Activity client = openFirstClient(main);
        assertTrue(client instanceof ClientActivity);
        assertEquals("赵记", ((TextView) client.findViewById(R.id.tv_company)).getText().toString());
        assertTrue(!((TextView) client.findViewById(R.id.tv_mobile)).getText().toString().contains("null"));
        assertEquals(1, rows(clientTab(client, 1, R.id.recycler_view)).size());

        // no stage yet: the stage buttons carry their names and no tick shows
        assertEquals(client.getString(R.string.client_status5), ((TextView) client.findViewById(R.id.btn_status5)).getText().toString());
        assertEquals(View.GONE, client.findViewById(R.id.iv_status1).getVisibility());
        click(client, R.id.btn_status3);
        assertEquals(3, BACKEND.clients.get(id).get("status"));
        assertEquals(View.VISIBLE, client.findViewById(R.id.iv_status3).getVisibility());
        assertEquals(View.GONE, client.findViewById(R.id.iv_status4).getVisibility());

        // on a VoIP route the calls are the server's
        BACKEND.lists.setCallMode(company, 2);
        BACKEND.lists.addCall(staff, "13800000041", 30);
        RecyclerView calls = clientTab(client, 1, R.id.recycler_view);
        ViewPager pager = client.findViewById(R.id.view_pager);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) pager.getAdapter().instantiateItem(pager, 1)).onRefresh();
        settle();
        assertEquals("30", ((CallLogItem) rows(calls).get(0)).getDuration());
        assertEquals(1, rows(calls).size());
    }

    @Test
    public void writesAFollowUpWithTheNextTimeSeenInItsHistory() {
        MainActivity main = signedIn();
        int id = BACKEND.clients.add(staff, "13800000051", "钱老板", "钱记");
        RecyclerView list = tab(main, 1).findViewById(R.id.recycler_view);
        tap(row(list, 0).findViewById(R.id.ll_log));
        View log = popup();
        tap(log.findViewById(R.id.tv_save));
        assertEquals(main.getString(R.string.hint_follow_log), ShadowToast.getTextOfLatestToast());

        ((EditText) log.findViewById(R.id.edit_log)).setText("约了下周见面");
        label(log, R.id.labels_time1, 1);
        label(log, R.id.labels_time2, 2);
        label(log, R.id.labels_time3, 1);
        tap(log.findViewById(R.id.tv_save));
        assertEquals("跟进成功", ShadowToast.getTextOfLatestToast());
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DATE, 1);
        tomorrow.set(java.util.Calendar.HOUR_OF_DAY, 14);
        tomorrow.set(java.util.Calendar.MINUTE, 0);
        tomorrow.set(java.util.Calendar.SECOND, 0);
        assertEquals(tomorrow.getTimeInMillis() / 1000, BACKEND.clients.get(id).get("next_followtime"));

        Activity client = openFirstClient(main);
        List<?> history = rows(clientTab(client, 0, R.id.recyclerView));
        assertEquals("约了下周见面", ((FollowModel) history.get(0)).getContent());
    }

    @Test
    public void editsAClientWithItsCategory() {
        MainActivity main = signedIn();
        BACKEND.clients.addCategory((String) BACKEND.accounts.staff(staff).get("company_id"), "source", "来源", "展会", "转介绍");
        int id = BACKEND.clients.add(staff, "13800000061", "孙老板", "孙记");
        Map<String, Object> contact = new java.util.LinkedHashMap<>();
        contact.put("contact_name", "孙秘书");
        contact.put("contact_mobile", "13800000062");
        BACKEND.clients.set(id, "contacts", new ArrayList<>(java.util.Arrays.asList(contact, contact)));
        Activity client = openFirstClient(main);
        // a follow-up written on the client's screen hands the client on with its contacts, which the edit screen lists once
        click(client, R.id.btn_bottom);
        ((EditText) popup().findViewById(R.id.edit_log)).setText("谈了合作");
        tap(popup().findViewById(R.id.tv_save));
        click(client, R.id.ll_more);
        tap(popup().findViewById(R.id.tv_edit));
        Activity edit = next();
        assertTrue(edit instanceof EditClientActivity);
        type(edit, R.id.edt_client_name, "孙总");
        ViewGroup cates = edit.findViewById(R.id.ll_cate);
        tap(cates.getChildAt(0));
        tap(((RecyclerView) popup().findViewById(R.id.recyclerView)).getChildAt(1));
        click(edit, R.id.ll_save);
        settleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Object> saved = BACKEND.clients.get(id);
        assertEquals("孙总", saved.get("name"));
        assertEquals(2, ((List<?>) saved.get("contacts")).size());
        assertEquals("转介绍", ((Map<?, ?>) ((List<?>) saved.get("category")).get(0)).get("name"));

        // when the client's details can't be fetched, saving shows the server's answer
        BACKEND.clients.set(id, "company_id", "");
        click(client, R.id.ll_more);
        tap(popup().findViewById(R.id.tv_edit));
        click(next(), R.id.ll_save);
        assertEquals("客户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releasesAClientToThePublicSea() {
        MainActivity main = signedIn();
        int id = BACKEND.clients.add(staff, "13800000071", "周老板", "周记");
        RecyclerView list = tab(main, 1).findViewById(R.id.recycler_view);
        longPress(row(list, 0));
        // the long press opens only the confirm, not the client too
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));

        assertEquals("sea", BACKEND.clients.get(id).get("state"));
        assertEquals(0, rows(list).size());
    }

    @Test
    public void takesAClientFromTheSeaAndAdminClearsTheRecycleBin() {
        MainActivity main = signedIn();
        String other = BACKEND.accounts.addStaff(company, "13700000081", "同事", "", false);
        int taken = BACKEND.clients.add(other, "13800000081", "吴老板", "吴记");
        int dropped = BACKEND.clients.add(other, "13800000082", "郑老板", "郑记");
        BACKEND.clients.set(taken, "state", "sea");
        BACKEND.clients.set(dropped, "state", "sea");
        tap(tab(main, 4).findViewById(R.id.ll_client_sea));
        Activity sea = next();
        assertTrue(sea instanceof ClientSeaActivity);
        RecyclerView list = sea.findViewById(R.id.rv_list);
        assertEquals(2, rows(list).size());

        tap(row(list, 0).findViewById(R.id.iv_del));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertEquals("recycle", BACKEND.clients.get(dropped).get("state"));
        tap(row(list, 0).findViewById(R.id.btn_receive_client));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertEquals("mine", BACKEND.clients.get(taken).get("state"));
        assertEquals(Integer.parseInt(staff), BACKEND.clients.get(taken).get("staff_id"));

        // the hand-over history of the client taken
        Activity client = openFirstClient(main);
        List<?> handOvers = rows(clientTab(client, 2, R.id.recyclerView));
        assertEquals("张三从公海领取", ((FollowModel) handOvers.get(0)).getContent());
    }

    @Test
    public void adminRestoresOrDeletesFromTheRecycleBin() {
        newAdmin();
        int restored = BACKEND.clients.add(staff, "13800000091", "冯老板", "冯记");
        int deleted = BACKEND.clients.add(staff, "13800000092", "陈老板", "陈记");
        BACKEND.clients.set(restored, "state", "recycle");
        BACKEND.clients.set(deleted, "state", "recycle");
        MainActivity main = signIn(mobile);
        tap(tab(main, 4).findViewById(R.id.ll_client_sea));
        click(next(), R.id.tv_action);
        Activity bin = next();
        assertTrue(bin instanceof ClientRecycleActivity);
        RecyclerView list = bin.findViewById(R.id.rv_list);

        tap(row(list, 0).findViewById(R.id.iv_del));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertNull(BACKEND.clients.get(deleted));
        tap(row(list, 0).findViewById(R.id.btn_receive_client));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertEquals("sea", BACKEND.clients.get(restored).get("state"));
        assertEquals(0, rows(list).size());
    }

    @Test
    public void theClientRemindPopupShowsItsTextAndItsButtonCallsBack() {
        newStaff();
        MainActivity main = signIn(mobile);
        ClientRemindModel remind = new com.google.gson.Gson().fromJson("{\"title\":\"<b>回访提醒</b>\",\"desc\":\"张总的合同今天到期\"}", ClientRemindModel.class);
        boolean[] confirmed = {false};
        new com.lxj.xpopup.XPopup.Builder(main).asCustom(new ClientRemindPopup(main).setContent(remind).setOnSelectListener(() -> confirmed[0] = true)).show();
        assertEquals("回访提醒", ((TextView) popup().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("张总的合同今天到期", ((TextView) popup().findViewById(R.id.tv_desc)).getText().toString());
        tap(popup().findViewById(R.id.btn_to_client));
        assertTrue(confirmed[0]);
    }
}
