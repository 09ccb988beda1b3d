package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.mimeria.app.activity.mine.CollegeActivity;
import cn.mimeria.app.activity.mine.MomentsActivity;
import cn.mimeria.app.activity.mine.MomentsInfoActivity;
import cn.mimeria.app.activity.mine.NoticeActivity;
import cn.mimeria.app.activity.mine.PreviewActivity;
import cn.mimeria.app.activity.mine.ServiceActivity;
import cn.mimeria.app.activity.mine.StatisticsActivity;
import cn.mimeria.app.activity.stats.RankActivity;
import cn.mimeria.app.activity.stats.StatsCallActivity;
import cn.mimeria.app.activity.task.TaskActivity;
import cn.mimeria.app.activity.task.TaskOverviewActivity;
import cn.mimeria.app.models.ExperienceModel;
import cn.mimeria.app.models.MomentsModel;
import cn.mimeria.app.models.NoticeModel;
import cn.mimeria.app.models.RankModel;
import cn.mimeria.app.models.StatisticsModel;
import cn.mimeria.app.models.StatsCallModel;
import cn.mimeria.app.models.TaskModel;
import cn.mimeria.app.models.TaskOverviewModel;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class WorkbenchTest extends AppTestBase {

    private View workbench;

    private Activity channel(int id) {
        if (workbench == null) workbench = tab(signIn(mobile), 4);
        tap(workbench.findViewById(id));
        return next();
    }

    /** The colour a row's round badge is filled with. */
    private static int color(View row, int badgeId) {
        return ((android.graphics.drawable.GradientDrawable) row.findViewById(badgeId).getBackground()).getColor().getDefaultColor();
    }

    private static List<?> pageRows(Activity activity, int index, int listId) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index);
        settle();
        return rows(((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView().findViewById(listId));
    }

    @Test
    public void callStatisticsAndRankingComeFromTheStoredCalls() {
        newAdmin();
        String colleague = BACKEND.accounts.addStaff(company, "13500009999", "小李", "", false);
        BACKEND.lists.addCall(staff, "13800000401", 60);
        BACKEND.lists.addCall(staff, "13800000402", 0);
        BACKEND.lists.addCall(colleague, "13800000403", 30);
        BACKEND.lists.addCall(colleague, "13800000404", 40);
        Activity stats = channel(R.id.ll_stats_call);
        assertTrue(stats instanceof StatsCallActivity);
        StatsCallModel today = (StatsCallModel) rows(stats.findViewById(R.id.rv_list)).get(0);
        assertEquals(1, today.getValid_num());
        assertEquals(2, today.getTotal_num());
        assertEquals("00:01:00", today.getSum_time());

        Activity rank = channel(R.id.ll_rank);
        assertTrue(rank instanceof RankActivity);
        List<?> ranking = pageRows(rank, 0, R.id.recycler_view);
        assertEquals("小李", ((RankModel) ranking.get(0)).getStaff_name());
        assertEquals(2, ((RankModel) ranking.get(1)).getNumber());
    }

    @Test
    public void tasksAndTheirOverviewServicePlanAndNotices() {
        newAdmin();
        BACKEND.workbench.addTask(company, "有效通话", 1);
        BACKEND.lists.addCall(staff, "13800000411", 20);
        BACKEND.workbench.addNotice(company, "放假通知", "国庆放假七天");
        BACKEND.workbench.addNotice(company, "", "没有标题的通知");
        Activity tasks = channel(R.id.ll_task);
        assertTrue(tasks instanceof TaskActivity);
        TaskModel task = (TaskModel) rows(tasks.findViewById(R.id.rv_list)).get(0);
        assertEquals(1, task.getReach());
        assertEquals(1, task.getStatus());
        click(tasks, R.id.tv_action);
        Activity overview = next();
        assertTrue(overview instanceof TaskOverviewActivity);
        assertEquals("管理员", ((TaskOverviewModel) rows(overview.findViewById(R.id.rv_list)).get(0)).getStaff_name());

        Activity service = channel(R.id.ll_service);
        assertTrue(service instanceof ServiceActivity);
        assertEquals("米墨科技", ((TextView) service.findViewById(R.id.tv_company_name)).getText().toString());
        assertEquals("30", ((TextView) service.findViewById(R.id.tv_fee_day)).getText().toString());

        tap((View) workbench.findViewById(R.id.iv_notice).getParent());
        Activity notices = next();
        assertTrue(notices instanceof NoticeActivity);
        assertEquals(0, ((NoticeModel) rows(notices.findViewById(R.id.recycler_view)).get(0)).getRead());
        // each row's initial keeps its own colour, and a notice without a title is listed too
        android.support.v7.widget.RecyclerView noticeList = notices.findViewById(R.id.recycler_view);
        assertTrue(color(row(noticeList, 0), R.id.tv_notice_surname) != color(row(noticeList, 1), R.id.tv_notice_surname));
        TextView readAll = notices.findViewById(R.id.tv_action);
        assertEquals("全部已读", readAll.getText().toString());
        assertTrue(readAll.isShown());
        click(notices, R.id.tv_action);
        notices.finish();
        Activity again = channel(R.id.ll_notice);
        assertEquals(1, ((NoticeModel) rows(again.findViewById(R.id.recycler_view)).get(0)).getRead());
    }

    @Test
    public void collegeArticlesAndMomentsMaterial() {
        newAdmin();
        BACKEND.workbench.addArticle(2, "话术", "开场白", "三句话说清来意");
        BACKEND.workbench.addMaterial(1, "新品上市，欢迎咨询", "http://127.0.0.1/files/a.jpg");
        Activity college = channel(R.id.ll_college);
        assertTrue(college instanceof CollegeActivity);
        assertEquals(0, pageRows(college, 0, R.id.recycler_view).size());
        assertEquals("开场白", ((ExperienceModel) pageRows(college, 1, R.id.recycler_view).get(0)).getTitle());
        // the next page is asked for with the password in the request's body, never in its address
        ViewPager articles = college.findViewById(R.id.view_pager);
        int asked = BACKEND.queries.size();
        ((com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener) articles.getAdapter().instantiateItem(articles, 1)).onLoadMoreRequested();
        settle();
        assertEquals(asked + 1, BACKEND.queries.size());
        assertTrue(BACKEND.queries.get(asked) == null || !BACKEND.queries.get(asked).contains("pwd"));

        Activity moments = channel(R.id.ll_moments);
        assertTrue(moments instanceof MomentsActivity);
        List<?> shared = pageRows(moments, 0, R.id.recycler_view);
        assertEquals("新品上市，欢迎咨询", ((MomentsModel) shared.get(0)).getContent());
        ViewPager pager = moments.findViewById(R.id.view_pager);
        android.support.v7.widget.RecyclerView list = ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.tv_moments_content).performLongClick();
        settle();
        tap(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ll_copy_content));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) moments.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("新品上市，欢迎咨询", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        tap(((android.view.ViewGroup) row(list, 0).findViewById(R.id.grid_layout)).getChildAt(0));
        android.app.Dialog viewer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(viewer != before && viewer.isShowing());
    }

    @Test
    public void theOlderScreensShowOneMaterialAndTheStatistics() {
        newAdmin();
        int material = BACKEND.workbench.addMaterial(1, "限时优惠，欢迎咨询");
        BACKEND.lists.addCall(staff, "13800000431", 30);
        MainActivity main = signIn(mobile);
        MomentsInfoActivity.runActivity(main, material);
        TextView content = next().findViewById(R.id.tv_moments_content);
        assertEquals("限时优惠，欢迎咨询", content.getText().toString());
        content.performLongClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("限时优惠，欢迎咨询", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        MomentsInfoActivity.runActivity(main, material + 1);
        next();
        assertEquals("素材不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        StatisticsActivity.runActivity(main);
        Activity statistics = next();
        StatisticsModel today = (StatisticsModel) rows(statistics.findViewById(R.id.recycler_view)).get(0);
        assertEquals("今日", today.getTitle());
        assertEquals(1, today.getValid_num());
        assertEquals(View.GONE, statistics.findViewById(R.id.ll_statistics_head).getVisibility());
    }

    @Test
    public void theOlderPreviewShowsTwoPicturesAndSavesThem() throws java.io.IOException {
        newAdmin();
        MainActivity main = signIn(mobile);
        java.util.ArrayList<String> urls = new java.util.ArrayList<>();
        java.io.File file = new java.io.File(main.getCacheDir(), "p.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        urls.add(android.net.Uri.fromFile(file).toString());
        urls.add(cn.mimeria.app.utils.Constants.HOST + "/missing.png");
        main.startActivity(new android.content.Intent(main, PreviewActivity.class)
                .putExtra(PreviewActivity.EXTRA_IMAGE_INDEX, 1).putStringArrayListExtra(PreviewActivity.EXTRA_IMAGE_URLS, urls));
        Activity preview = next();
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) preview.findViewById(R.id.image_viewer)).getChildAt(0);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        assertEquals(2, pager.getChildCount());
        assertEquals(1, pager.getCurrentItem());
        android.widget.ImageView image = (android.widget.ImageView) pager.getChildAt(1);
        // Picasso hands its results on in batches, 200 ms apart on the app's clock: the picture is 20 px wide, the placeholder 24
        settleUntil(() -> {
            waitFor(Duration.ofMillis(200));
            return image.getDrawable().getIntrinsicWidth() == 20;
        });

        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (View shown : new View[]{image, pager.getChildAt(0)}) {  // the second did not load: its placeholder is saved
            org.robolectric.shadows.ShadowToast.reset();
            shown.performLongClick();
            tap(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.ll_save_pic));
            assertEquals("已保存到系统相册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aContractPictureOpensFullScreen() {
        newAdmin();
        int client = BACKEND.clients.add(staff, "13800000421", "钱老板", "钱记");
        BACKEND.orders.addContract(staff, client, BACKEND.orders.addOrder(staff, client, "100"), "合同", "scan.jpg");
        Activity contracts = channel(R.id.ll_contract);
        tap(row(contracts.findViewById(R.id.rv_list), 0));
        Activity show = next();
        click(show, R.id.ll_action);
        Activity edit = next();
        tap(row(edit.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_pic));
        assertTrue(next() instanceof cn.mimeria.app.activity.mine.ImagePreviewActivity);
    }

    /** Picks the pictures for the cloud drive shown. */
    private static void upload(Activity cloud, java.util.ArrayList<com.lzy.imagepicker.bean.ImageItem> images) {
        click(cloud, R.id.ll_action);
        new ShadowActivityResult(cloud).answer(com.lzy.imagepicker.ImagePicker.RESULT_CODE_ITEMS,
                new android.content.Intent().putExtra(com.lzy.imagepicker.ImagePicker.EXTRA_RESULT_ITEMS, images));
    }

    @Test
    public void uploadsAPictureToTheCloudDriveAndDeletesIt() throws java.io.IOException {
        newAdmin();
        Activity cloud = channel(R.id.ll_cloud);
        assertEquals(cloud.getString(R.string.cloud_mine), ((TextView) cloud.findViewById(R.id.tv_cloud)).getText().toString());
        com.lzy.imagepicker.bean.ImageItem image = new com.lzy.imagepicker.bean.ImageItem();
        image.path = picture(cloud, "名片").getPath();
        java.util.ArrayList<com.lzy.imagepicker.bean.ImageItem> images = new java.util.ArrayList<>();
        images.add(image);
        // on the shared drive, a token that comes back already expired fails the upload, once
        click(cloud, R.id.ll_switch_cloud);
        BACKEND.uploads.tokenSeconds = -60;
        upload(cloud, images);
        BACKEND.uploads.tokenSeconds = 3600;
        assertEquals("上传失败", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        click(cloud, R.id.ll_switch_cloud);
        upload(cloud, images);
        android.support.v7.widget.RecyclerView list = cloud.findViewById(R.id.rv_list);
        settleUntil(() -> rows(list).size() == 1);
        cn.mimeria.app.models.CloudFileModel file = (cn.mimeria.app.models.CloudFileModel) rows(list).get(0);
        assertEquals("list.png", file.getFilename());
        assertTrue(file.isIs_pic());

        row(list, 0).performLongClick();
        settle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // the list changes under the open confirm (the shared drive is shown): the file it names is deleted
        click(cloud, R.id.ll_switch_cloud);
        tap(confirm.findViewById(R.id.tv_dialog_submit));
        click(cloud, R.id.ll_switch_cloud);
        assertEquals(0, rows(list).size());
    }

    @Test
    public void addsEditsAndDisablesStaff() {
        newAdmin();
        Activity staffList = channel(R.id.ll_staff_manage);
        click(staffList, R.id.ll_action);
        Activity add = next();
        type(add, R.id.edit_staff_name, "小王");
        click(add, R.id.btn_save);
        assertEquals(add.getString(R.string.hint_contact_tel), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(add, R.id.edit_staff_mobile, "13500008888");
        type(add, R.id.edit_staff_pwd, "secret");
        click(add, R.id.btn_get_code);
        type(add, R.id.edit_code, BACKEND.accounts.smsCode("13500008888"));
        click(add, R.id.ll_staff_dapartment);
        choose(0);
        click(add, R.id.ll_staff_role);
        choose(1);
        click(add, R.id.iv_is_admin);
        click(add, R.id.btn_save);
        java.util.Map<String, Object> added = BACKEND.accounts.staffByMobile("13500008888");
        assertEquals("小王", added.get("staff_name"));
        assertEquals("经理", added.get("role_name"));
        assertEquals("1", added.get("is_admin"));

        staffList.finish();
        staffList = channel(R.id.ll_staff_manage);
        android.support.v7.widget.RecyclerView list = staffList.findViewById(R.id.rv_list);
        // each row keeps its own colours: the initial's by position, the creator's and the admin's badges
        assertTrue(color(row(list, 0), R.id.tv_staff_surname) != color(row(list, 1), R.id.tv_staff_surname));
        assertTrue(color(row(list, 0), R.id.tv_staff_role) != color(row(list, 1), R.id.tv_staff_role));
        int index = -1;
        for (int i = 0; i < rows(list).size(); i++) {
            if ("小王".equals(((cn.mimeria.app.models.StaffModel) rows(list).get(i)).getStaff_name())) index = i;
        }
        tap(row(list, index));
        Activity edit = next();
        click(edit, R.id.iv_is_admin);
        click(edit, R.id.btn_save);
        assertEquals("0", added.get("is_admin"));

        row(list, index).performLongClick();
        settle();
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertEquals("0", added.get("staff_enable"));

        // the company's creator, who has no department or role, is edited too
        tap(row(list, 1 - index));
        click(next(), R.id.btn_save);
        assertEquals("保存成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackAboutTheChangeLogAndTheWebTools() {
        newAdmin();
        Activity settings = channel(R.id.iv_setting);
        click(settings, R.id.rl_feedback);
        Activity feedback = next();
        click(feedback, R.id.btn_save);
        assertEquals("请填写问题描述", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edt_sms_content, "希望支持批量导出");
        click(feedback, R.id.btn_save);
        assertEquals(java.util.Collections.singletonList("希望支持批量导出"), BACKEND.workbench.feedback());

        click(settings, R.id.rl_about);
        assertEquals("v2.0.0", ((TextView) next().findViewById(R.id.tv_version)).getText().toString());
        click(settings, R.id.rl_app_log);
        Activity log = next();
        assertEquals(cn.mimeria.app.utils.Constants.HOME_LOG_VERSION,
                org.robolectric.Shadows.shadowOf((android.webkit.WebView) log.findViewById(R.id.web_view)).getLastLoadedUrl().split("\\?")[0]);

        Activity robot = channel(R.id.ll_robot);
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) robot.findViewById(R.id.web_view)).getLastLoadedUrl()
                .startsWith(cn.mimeria.app.utils.Constants.INDEX_ROBOT));
        Activity jianke = channel(R.id.ll_jianke);
        assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) jianke.findViewById(R.id.web_view)).getLastLoadedUrl()
                .startsWith(cn.mimeria.app.utils.Constants.HOST + "/h5/jianke"));
    }

    @Test
    public void rechargeCreatesAPaymentThatStaysUnpaid() {
        newAdmin();
        BACKEND.ocr.setBalance(company, 3);
        BACKEND.workbench.addSetmeal("100次", "9.90", 100);
        Activity recharge = channel(R.id.ll_ocr);
        assertEquals("3次", ((TextView) recharge.findViewById(R.id.tv_ocr_account)).getText().toString());
        assertEquals("￥9.90", ((TextView) recharge.findViewById(R.id.tv_amount)).getText().toString());
        click(recharge, R.id.btn_pay);
        assertEquals(1, BACKEND.workbench.payments().size());
        assertEquals(false, BACKEND.workbench.payments().get(0).get("paid"));
        assertEquals(3, BACKEND.ocr.balance(company));

        // WeChat hands its result to the app's entry screen: paid, then not
        com.tencent.mm.opensdk.modelpay.PayResp result = new com.tencent.mm.opensdk.modelpay.PayResp();
        result.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
        start(cn.mimeria.app.wxapi.WXPayEntryActivity.class).onResp(result);
        waitFor(Duration.ofMillis(500));
        assertTrue(option(popup(), "支付成功") != null);
        result.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        start(cn.mimeria.app.wxapi.WXPayEntryActivity.class).onResp(result);
        waitFor(Duration.ofMillis(500));
        assertTrue(option(popup(), "支付失败") != null);
    }
}
