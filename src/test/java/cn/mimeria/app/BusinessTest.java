package cn.mimeria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mimeria.app.activity.business.AddBusinessActivity;
import cn.mimeria.app.activity.business.BusinessActivity;
import cn.mimeria.app.activity.business.ImportBusinessActivity;
import cn.mimeria.app.activity.clue.ImportResultActivity;
import cn.mimeria.app.models.BusinessModel;
import cn.mimeria.app.models.ImportResultModel;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BusinessTest extends AppTestBase {

    @Test
    public void listsOpportunitiesByContactsFetchedAlsoFromTheWorkbench() {
        newStaff();
        BACKEND.businesses.add(staff, "甲公司");
        int fetched = BACKEND.businesses.add(staff, "乙公司");
        MainActivity main = signIn(mobile);
        View tab = tab(main, 3);
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        assertEquals(2, rows(list).size());
        BACKEND.businesses.addToDirectory("乙公司", "13800000201", "乙经理");
        tap(row(list, 0).findViewById(R.id.btn_get_contacts));

        tap(tab.findViewById(R.id.ll_filter_contact));
        tap(option(popup(), "有联系方式"));
        assertEquals(1, rows(list).size());
        assertEquals(fetched, ((BusinessModel) rows(list).get(0)).getId());
        tap(tab.findViewById(R.id.ll_filter_gettime));
        tap(option(popup(), "昨天"));
        assertEquals(0, rows(list).size());

        tap(tab(main, 4).findViewById(R.id.ll_business));
        Activity channel = next();
        assertTrue(channel instanceof BusinessActivity);
        assertEquals(2, rows(channel.findViewById(R.id.rv_list)).size());
    }

    @Test
    public void addsOpportunitiesByTypingCompanyNames() {
        newStaff();
        MainActivity main = signIn(mobile);
        View tab = tab(main, 3);
        tap(tab.findViewById(R.id.ll_action));
        tap(popup().findViewById(R.id.tv_add_manual));
        Activity add = next();
        assertTrue(add instanceof AddBusinessActivity);
        click(add, R.id.ll_save);
        assertEquals(add.getString(R.string.hint_client_company), ShadowToast.getTextOfLatestToast());

        type(add, R.id.edt_business_company, "丙公司");
        click(add, R.id.tv_add_more);
        EditText second = (EditText) ((android.view.ViewGroup) add.findViewById(R.id.ll_business)).getChildAt(1).findViewById(R.id.edt_business_company);
        second.setText("丁公司");
        click(add, R.id.ll_save);
        assertEquals("成功导入2个商机", ShadowToast.getTextOfLatestToast());
        assertEquals("丁公司", ((BusinessModel) rows(tab.findViewById(R.id.recyclerView)).get(0)).getCompany());
    }

    @Test
    public void importsTheCompanyNamesReadFromAPicture() throws IOException {
        newStaff();
        BACKEND.ocr.setBalance(company, 1);
        BACKEND.businesses.add(staff, "己有限公司");
        MainActivity main = signIn(mobile);
        View tab = tab(main, 3);
        tap(tab.findViewById(R.id.ll_action));
        tap(popup().findViewById(R.id.tv_add_ocr));
        ShadowActivityResult pick = new ShadowActivityResult(main);
        ImageItem image = new ImageItem();
        image.path = picture(main, "戊科技有限公司\n己有限公司\n电话 13800000211").getPath();
        ArrayList<ImageItem> images = new ArrayList<>();
        images.add(image);
        pick.answer(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, images));

        Activity read = next();
        assertTrue(read instanceof ImportBusinessActivity);
        RecyclerView names = read.findViewById(R.id.rv_list);
        assertEquals(2, rows(names).size());
        assertEquals("共为您匹配到2个商机", ((TextView) read.findViewById(R.id.tv_clue_count)).getText().toString());
        click(read, R.id.ll_save);

        Activity result = next();
        assertTrue(result instanceof ImportResultActivity);
        List<?> outcome = rows(result.findViewById(R.id.rv_list));
        assertEquals(1, ((ImportResultModel) outcome.get(0)).getNum());
        assertEquals("商机已存在", ((ImportResultModel) outcome.get(1)).getList().get(0).getReason());
        assertEquals("戊科技有限公司", BACKEND.businesses.of(staff).get(0));
        // the business tab lists it with no pull
        assertEquals(2, rows(tab.findViewById(R.id.recyclerView)).size());
    }

    @Test
    public void tagsAContactNumberAndDeletesAnOpportunity() {
        newStaff();
        int kept = BACKEND.businesses.add(staff, "庚公司");
        int deleted = BACKEND.businesses.add(staff, "辛公司");
        BACKEND.businesses.addToDirectory("庚公司", "13800000221", "庚经理");
        MainActivity main = signIn(mobile);
        RecyclerView list = tab(main, 3).findViewById(R.id.recyclerView);

        row(list, 0).performLongClick();
        settle();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_submit));
        assertNull(BACKEND.businesses.get(deleted));
        assertEquals(1, rows(list).size());

        tap(row(list, 0).findViewById(R.id.btn_get_contacts));
        RecyclerView contacts = row(list, 0).findViewById(R.id.rv_contacts);
        assertEquals("庚经理", ((TextView) row(contacts, 0).findViewById(R.id.tv_name)).getText().toString());
        row(contacts, 0).performLongClick();
        settle();
        tap(option(popup(), "空号停机"));
        Map<?, ?> contact = (Map<?, ?>) ((List<?>) BACKEND.businesses.get(kept).get("contacts")).get(0);
        assertEquals("空号停机", contact.get("tag_str"));
    }
}
