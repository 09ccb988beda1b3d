package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.activity.client.AddClientActivity;
import cn.mimeria.app.activity.clue.AddClueActivity;
import cn.mimeria.app.activity.clue.ClueActivity;
import cn.mimeria.app.activity.clue.CluePoolActivity;
import cn.mimeria.app.activity.clue.ImportClueActivity;
import cn.mimeria.app.activity.clue.ImportResultActivity;
import cn.mimeria.app.activity.setting.AutoSettingActivity;
import cn.mimeria.app.models.ClueModel;
import cn.mimeria.app.models.ImportResultModel;
import cn.mimeria.app.utils.SPStaticUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClueTest extends AppTestBase {

    @Test
    public void listsMyCluesByPriority() {
        newStaff();
        BACKEND.clues.add(company, staff, "13800000101", "普通", "");
        int important = BACKEND.clues.add(company, staff, "13800000102", "重要", "");
        BACKEND.clues.set(important, "priority", 2);
        BACKEND.clues.add(company, null, "13800000103", "池中", "");
        MainActivity main = signIn(mobile);
        View tab = tab(main, 0);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        assertEquals(2, rows(list).size());

        tap(tab.findViewById(R.id.ll_filter_type));
        tap(((RecyclerView) popup().findViewById(R.id.recyclerView)).getChildAt(2));
        assertEquals(1, rows(list).size());
        assertEquals("13800000102", ((ClueModel) rows(list).get(0)).getContact_mobile());
    }

    @Test
    public void addsAClueByHandWithItsPriority() {
        newStaff();
        MainActivity main = signIn(mobile);
        tap(tab(main, 0).findViewById(R.id.ll_action));
        tap(popup().findViewById(R.id.tv_add_manual));
        Activity add = next();
        assertTrue(add instanceof AddClueActivity);
        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.hint_contact_tel), ShadowToast.getTextOfLatestToast());

        type(add, R.id.edt_clue_mobile, "13800000111");
        type(add, R.id.edt_clue_remark, "展会名片");
        click(add, R.id.rl_clue_type);
        tap(((RecyclerView) popup().findViewById(R.id.recyclerView)).getChildAt(1));
        click(add, R.id.ll_save);

        Map<String, Object> saved = BACKEND.clues.of(staff).get(0);
        assertEquals("13800000111", saved.get("contact_mobile"));
        assertEquals(2, saved.get("priority"));
        assertEquals("展会名片", saved.get("remark"));
    }

    @Test
    public void importsTheNumbersReadFromAPictureOnceTheQuotaIsBought() throws IOException {
        newStaff();
        MainActivity main = signIn(mobile);
        View tab = tab(main, 0);
        tap(tab.findViewById(R.id.ll_action));
        tap(popup().findViewById(R.id.tv_add_ocr));
        assertEquals("图片识别次数已用完，请充值后使用",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        BACKEND.ocr.setBalance(company, 1);
        BACKEND.clues.add(company, staff, "13800000122", "老线索", "");
        tap(tab.findViewById(R.id.ll_action));
        tap(popup().findViewById(R.id.tv_add_ocr));
        new ShadowActivityResult(main).answer(Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tap(tab.findViewById(R.id.ll_action));
        tap(popup().findViewById(R.id.tv_add_ocr));
        ShadowActivityResult pick = new ShadowActivityResult(main);
        assertEquals(ImageGridActivity.class.getName(), pick.intent().getComponent().getClassName());
        ImageItem image = new ImageItem();
        image.path = picture(main, "刘一 13800000121\n陈二 13800000122\n无号码的一行").getPath();
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(image);
        pick.answer(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, images));

        Activity read = next();
        assertTrue(read instanceof ImportClueActivity);
        List<?> found = rows(read.findViewById(R.id.rv_list));
        assertEquals(2, found.size());
        assertEquals("刘一", ((ClueModel) found.get(0)).getContact_name());
        click(read, R.id.ll_save);

        Activity result = next();
        assertTrue(result instanceof ImportResultActivity);
        List<?> outcome = rows(result.findViewById(R.id.rv_list));
        assertEquals(1, ((ImportResultModel) outcome.get(0)).getNum());
        assertEquals("线索已存在", ((ImportResultModel) outcome.get(1)).getList().get(0).getReason());
        assertEquals("13800000121", BACKEND.clues.of(staff).get(0).get("contact_mobile"));
    }

    @Test
    public void marksACallAgainOrInvalidAndSendsTheSms() {
        newStaff();
        int again = BACKEND.clues.add(company, staff, "13800000131", "再拨", "");
        int invalid = BACKEND.clues.add(company, staff, "13800000132", "无效", "");
        MainActivity main = signIn(mobile);
        SPStaticUtils.put("open_sms", "1");
        SPStaticUtils.put("sms_content", "您好，我是米墨的小张");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.SEND_SMS);
        shadowOf(main.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        RecyclerView list = tab(main, 0).findViewById(R.id.recycler_view);

        tap(row(list, 0).findViewById(R.id.stv_mark_clue));
        tap(option(popup(), "发送短信"));
        assertEquals("13800000132", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

        tap(row(list, 0).findViewById(R.id.stv_mark_clue));
        tap(option(popup(), "设为无效"));
        assertEquals(1, BACKEND.clues.get(invalid).get("display"));
        assertEquals(1, rows(list).size());

        tap(row(list, 0).findViewById(R.id.stv_mark_clue));
        tap(option(popup(), "标记为待重拨"));
        assertEquals(1, BACKEND.clues.get(again).get("call_status"));

        BACKEND.clues.add(company, staff, "13800000133", "未拨", "");
        tap(tab(main, 0).findViewById(R.id.ll_filter_call));
        tap(option(popup(), "待重拨"));
        assertEquals("13800000131", ((ClueModel) rows(list).get(0)).getContact_mobile());
        assertEquals(1, rows(list).size());
    }

    @Test
    public void theOlderClueScreenListsFiltersAndMarksClues() {
        newStaff();
        int called = BACKEND.clues.add(company, staff, "13800000161", "已拨", "");
        BACKEND.clues.set(called, "call_status", 2);
        BACKEND.clues.add(company, staff, "13800000162", "未拨", "");
        ClueActivity.runActivity(signIn(mobile));
        Activity clues = next();
        RecyclerView list = clues.findViewById(R.id.rv_list);
        assertEquals(2, rows(list).size());

        click(clues, R.id.ll_filter_call);
        tap(option(popup(), "已拨打"));
        assertEquals(1, rows(list).size());
        tap(row(list, 0).findViewById(R.id.stv_mark_clue));
        tap(option(popup(), "标记为待重拨"));
        assertEquals(1, BACKEND.clues.get(called).get("call_status"));

        click(clues, R.id.ll_filter_call);
        tap(option(popup(), "待重拨"));
        assertEquals("13800000161", ((ClueModel) rows(list).get(0)).getContact_mobile());
        assertEquals("待重拨", ((TextView) clues.findViewById(R.id.tv_call_status)).getText().toString());
    }

    @Test
    public void turnsAClueIntoAClientAndAddsItOnWeChat() {
        newStaff();
        BACKEND.clues.add(company, staff, "13800000141", "韩梅梅", "韩记");
        MainActivity main = signIn(mobile);
        RecyclerView list = tab(main, 0).findViewById(R.id.recycler_view);

        tap(row(list, 0).findViewById(R.id.stv_add_wechat));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000141", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        tap(row(list, 0).findViewById(R.id.stv_add_client));
        Activity add = next();
        assertTrue(add instanceof AddClientActivity);
        assertEquals("13800000141", ((EditText) add.findViewById(R.id.edt_client_mobile)).getText().toString());
        assertEquals("韩记", ((EditText) add.findViewById(R.id.edt_client_company)).getText().toString());
    }

    @Test
    public void setsTheAutoDialIntervalAndTakesCluesFromThePool() {
        newStaff();
        int pooled = BACKEND.clues.add(company, null, "13800000151", "池中", "");
        MainActivity main = signIn(mobile);
        View workbench = tab(main, 4);
        tap(workbench.findViewById(R.id.ll_auto_call));
        Activity setting = next();
        assertTrue(setting instanceof AutoSettingActivity);
        tap(((ViewGroup) setting.findViewById(R.id.labels_time)).getChildAt(2));
        assertEquals("7秒", SPStaticUtils.getString("auto_call_time"));

        tap(workbench.findViewById(R.id.ll_clue_pool));
        Activity pool = next();
        assertTrue(pool instanceof CluePoolActivity);
        assertEquals(pool.getString(R.string.mine_clue_pool) + "(1)", ((TextView) pool.findViewById(R.id.tv_title)).getText().toString());
        tap(row(pool.findViewById(R.id.rv_list), 0).findViewById(R.id.btn_receive));
        assertEquals(staff, BACKEND.clues.get(pooled).get("staff_id"));
        assertEquals(pool.getString(R.string.action_received),
                ((TextView) row(pool.findViewById(R.id.rv_list), 0).findViewById(R.id.btn_receive)).getText().toString());
    }
}
