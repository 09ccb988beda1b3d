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
import android.support.v4.widget.SwipeRefreshLayout;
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
import cn.mimeria.app.models.FollowModel;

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
    private String mobile;
    private String staff;

    private MainActivity signedIn() {
        mobile = staffInService("");
        staff = (String) BACKEND.accounts.staffByMobile(mobile).get("id");
        return signIn(mobile);
    }

    private static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user pulls the tab's list down. */
    private static void pullToRefresh(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        ((SwipeRefreshLayout.OnRefreshListener) pager.getAdapter().instantiateItem(pager, index)).onRefresh();
        settle();
    }

    private static void tap(View view) {
        view.performClick();
        settle();
    }

    private static View popup() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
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
        assertEquals("13800000032", saved.getContacts().get(0).getContact_mobile());
        assertNotNull(BACKEND.uploads.stored((String) client.get("card_key")));
    }
}
