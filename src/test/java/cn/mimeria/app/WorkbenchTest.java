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
import cn.mimeria.app.activity.mine.NoticeActivity;
import cn.mimeria.app.activity.mine.ServiceActivity;
import cn.mimeria.app.activity.stats.RankActivity;
import cn.mimeria.app.activity.stats.StatsCallActivity;
import cn.mimeria.app.activity.task.TaskActivity;
import cn.mimeria.app.activity.task.TaskOverviewActivity;
import cn.mimeria.app.models.ExperienceModel;
import cn.mimeria.app.models.MomentsModel;
import cn.mimeria.app.models.NoticeModel;
import cn.mimeria.app.models.RankModel;
import cn.mimeria.app.models.StatsCallModel;
import cn.mimeria.app.models.TaskModel;
import cn.mimeria.app.models.TaskOverviewModel;

import java.util.List;

import org.junit.Test;

public class WorkbenchTest extends AppTestBase {
    private String mobile;
    private String staff;
    private String company;

    private void newAdmin() {
        company = BACKEND.accounts.addCompany("米墨科技");
        BACKEND.accounts.setServiceEnd(company, System.currentTimeMillis() / 1000 + 30 * 86400);
        mobile = "1350000" + String.format("%04d", ++mobiles);
        staff = BACKEND.accounts.addStaff(company, mobile, "管理员", "", true);
    }

    private View workbench;

    private Activity channel(int id) {
        if (workbench == null) workbench = tab(signIn(mobile), 4);
        tap(workbench.findViewById(id));
        return next();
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

        Activity notices = channel(R.id.ll_notice);
        assertTrue(notices instanceof NoticeActivity);
        assertEquals(0, ((NoticeModel) rows(notices.findViewById(R.id.recycler_view)).get(0)).getRead());
        click(notices, R.id.tv_action);
        notices.finish();
        Activity again = channel(R.id.ll_notice);
        assertEquals(1, ((NoticeModel) rows(again.findViewById(R.id.recycler_view)).get(0)).getRead());
    }

    @Test
    public void collegeArticlesAndMomentsMaterial() {
        newAdmin();
        BACKEND.workbench.addArticle(2, "话术", "开场白", "三句话说清来意");
        BACKEND.workbench.addMaterial(1, "新品上市，欢迎咨询");
        Activity college = channel(R.id.ll_college);
        assertTrue(college instanceof CollegeActivity);
        assertEquals(0, pageRows(college, 0, R.id.recycler_view).size());
        assertEquals("开场白", ((ExperienceModel) pageRows(college, 1, R.id.recycler_view).get(0)).getTitle());

        Activity moments = channel(R.id.ll_moments);
        assertTrue(moments instanceof MomentsActivity);
        List<?> shared = pageRows(moments, 0, R.id.recycler_view);
        assertEquals("新品上市，欢迎咨询", ((MomentsModel) shared.get(0)).getContent());
    }
}
