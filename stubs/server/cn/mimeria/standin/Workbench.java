// The stand-in's workbench channels: call statistics and ranking computed from the stored calls, the service plan,
// tasks, notices, college articles, moments material, the cloud drive, staff management, feedback, the OCR
// recharge (a payment is created, never reported as made), and the web pages the app opens.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;
import static cn.mimeria.standin.Backend.refuse;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Workbench {
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, Set<Object>> noticesRead = new HashMap<>();
    private final List<Map<String, Object>> articles = new ArrayList<>();
    private final List<Map<String, Object>> materials = new ArrayList<>();
    private final List<Map<String, Object>> files = new ArrayList<>();
    private final List<Map<String, Object>> tasks = new ArrayList<>();
    private final List<Map<String, Object>> setmeals = new ArrayList<>();
    private final List<Map<String, Object>> payments = new ArrayList<>();
    final List<String> feedback = new ArrayList<>();
    private final Accounts accounts;
    private final Lists lists;
    private final Uploads uploads;
    private int nextId = 1;

    Workbench(Backend backend) {
        accounts = backend.accounts;
        lists = backend.lists;
        uploads = backend.uploads;
        backend.signedIn("/api/my/statistics", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            String[] titles = {"今日", "本周", "本月"};
            for (int i = 0; i < titles.length; i++) {
                Map<String, Object> row = lists.figures(since(i), Long.MAX_VALUE, (String) call.staff.get("id"));
                row.put("title", titles[i]);
                rows.add(row);
            }
            return ok("", rows);
        });
        backend.signedIn("/api/my/rank", call -> {
            int days = Integer.parseInt(call.get("time"));
            long from = days <= 0 ? since(0) + days * 86400L : since(0) - (days - 1) * 86400L;
            long to = days <= 0 ? from + 86400L : Long.MAX_VALUE;
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> staff : accounts.staffOf((String) call.staff.get("company_id"))) {
                Map<String, Object> row = lists.figures(from, to, (String) staff.get("id"));
                row.put("staff_name", staff.get("staff_name"));
                rows.add(row);
            }
            rows.sort((a, b) -> (Integer) b.get("valid_num") - (Integer) a.get("valid_num"));
            for (int i = 0; i < rows.size(); i++) rows.get(i).put("number", i + 1);
            return ok("", rows);
        });
        backend.signedIn("/api/my/service", call -> {
            Map<String, Object> company = accounts.company((String) call.staff.get("company_id"));
            long end = (Long) company.get("service_end");
            Map<String, Object> service = new LinkedHashMap<>();
            service.put("fee_type", "标准版");
            service.put("company_name", company.get("company_name"));
            service.put("start_time", day(((Number) company.getOrDefault("service_start", end)).longValue()));
            service.put("end_time", day(end));
            service.put("fee_day", String.valueOf(Math.max(0, (end - now() + 86399) / 86400)));
            service.put("fee_tel", "");
            return ok("", service);
        });
        backend.signedIn("/api/task/my", call -> ok("", myTasks(call.staff)));
        backend.signedIn("/api/task/overview", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> staff : accounts.staffOf((String) call.staff.get("company_id"))) {
                List<Map<String, Object>> mine = myTasks(staff);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("staff_name", staff.get("staff_name"));
                row.put("status", mine.stream().allMatch(task -> (Integer) task.get("status") == 1) ? 1 : 0);
                row.put("tasks", mine);
                rows.add(row);
            }
            return ok("", rows);
        });
        backend.signedIn("/api/notice/index", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            Set<Object> read = noticesRead.getOrDefault(call.staff.get("id"), new HashSet<>());
            for (int i = notices.size() - 1; i >= 0; i--) {
                Map<String, Object> notice = notices.get(i);
                if (!call.staff.get("company_id").equals(notice.get("company_id"))) continue;
                Map<String, Object> row = new LinkedHashMap<>(notice);
                row.put("read", read.contains(notice.get("id")) ? 1 : 0);
                rows.add(row);
            }
            return ok("", Lists.page(call, rows));
        });
        backend.signedIn("/api/notice/setread", call -> {
            Set<Object> read = noticesRead.computeIfAbsent((String) call.staff.get("id"), id -> new HashSet<>());
            for (Map<String, Object> notice : notices) {
                if (call.staff.get("company_id").equals(notice.get("company_id"))) read.add(notice.get("id"));
            }
            return ok("已全部标为已读", null);
        });
        backend.signedIn("/api/article/index", call -> ok("", Lists.page(call, ofType(articles, call.get("type")))));
        for (int type = 1; type <= 2; type++) {
            String kind = String.valueOf(type);
            backend.signedIn("/api/material/index_" + type, call -> ok("", Lists.page(call, ofType(materials, kind))));
        }
        backend.signedIn("/api/material/view", call -> {
            int index = Integer.parseInt(call.get("id")) - 1;
            return index >= 0 && index < materials.size() ? ok("", materials.get(index)) : refuse("素材不存在");
        });
        backend.signedIn("/api/my/jianke", call -> ok("", backend.address + "/h5/jianke"));
        backend.signedIn("/api/cloud/show_my", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = files.size() - 1; i >= 0; i--) {
                Map<String, Object> file = files.get(i);
                boolean shared = "2".equals(call.get("type"));
                if (shared ? call.staff.get("company_id").equals(file.get("company_id")) && "2".equals(file.get("type"))
                        : call.staff.get("id").equals(file.get("staff_id")) && "1".equals(file.get("type"))) rows.add(file);
            }
            return ok("", Lists.page(call, rows));
        });
        backend.signedIn("/api/cloud/check", call -> ok("", null));
        backend.signedIn("/api/cloud/add", call -> {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("id", nextId++);
            file.put("staff_id", call.staff.get("id"));
            file.put("company_id", call.staff.get("company_id"));
            file.put("type", call.get("type"));
            file.put("filename", call.get("filename"));
            file.put("url", uploads.url(call.get("origin")));
            file.put("thumb", uploads.url(call.get("thumb")));
            file.put("is_pic", call.get("filename").matches("(?i).*\\.(jpe?g|png|gif|webp)"));
            file.put("add_time", now());
            files.add(file);
            return ok("上传成功", null);
        });
        backend.signedIn("/api/cloud/del", call -> {
            for (Map<String, Object> file : files) {
                if (String.valueOf(file.get("id")).equals(call.get("id"))) {
                    boolean mayDelete = "1".equals(call.staff.get("is_admin")) || call.staff.get("id").equals(file.get("staff_id"));
                    if (!mayDelete) return refuse("只能删除自己上传的文件");
                    files.remove(file);
                    return ok("已删除", null);
                }
            }
            return refuse("文件不存在");
        });
        backend.signedIn("/api/company/stafflist", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> staff : accounts.staffOf((String) call.staff.get("company_id"))) rows.add(accounts.view(staff, ""));
            return ok("", Lists.page(call, rows));
        });
        backend.signedIn("/api/staff/smscode", call -> accounts.sendCode(call.get("staff_mobile")));
        backend.signedIn("/api/staff/department", call -> ok("", idNames("销售部", "市场部")));
        backend.signedIn("/api/staff/role", call -> ok("", idNames("销售", "经理")));
        backend.signedIn("/api/staff/add", call -> {
            if (call.get("staff_mobile").isEmpty()) return refuse("请输入员工手机号");
            if (accounts.staffByMobile(call.get("staff_mobile")) != null) return refuse("该手机号已是员工");
            if (!accounts.checkCode(call.get("staff_mobile"), call.get("code"))) return refuse("验证码错误");
            String id = accounts.addStaff((String) call.staff.get("company_id"), call.get("staff_mobile"), call.get("staff_name"), call.get("staff_pwd"), false);
            fillStaff(accounts.staff(id), call);
            return ok("添加成功", id);
        });
        backend.signedIn("/api/staff/edit", call -> {
            Map<String, Object> staff = accounts.staff(call.get("staff_id"));
            if (staff == null || !call.staff.get("company_id").equals(staff.get("company_id"))) return refuse("员工不存在");
            if (!staff.get("mobile").equals(call.get("staff_mobile"))) {
                if (!accounts.checkCode(call.get("staff_mobile"), call.get("code"))) return refuse("验证码错误");
                staff.put("mobile", call.get("staff_mobile"));
            }
            staff.put("staff_name", call.get("staff_name"));
            if (!call.get("staff_pwd").isEmpty()) staff.put("pwd", call.get("staff_pwd"));
            staff.put("staff_enable", call.get("staff_enable"));
            fillStaff(staff, call);
            return ok("保存成功", null);
        });
        backend.signedIn("/api/staff/disable", call -> {
            Map<String, Object> staff = accounts.staff(call.get("staff_id"));
            if (staff == null || !call.staff.get("company_id").equals(staff.get("company_id"))) return refuse("员工不存在");
            staff.put("staff_enable", "0");
            return ok("已停用", null);
        });
        backend.signedIn("/api/staff/feedback", call -> {
            if (call.get("content").trim().isEmpty()) return refuse("请输入反馈内容");
            feedback.add(call.get("content"));
            return ok("感谢您的反馈", null);
        });
        backend.signedIn("/api/ocr/setmeal", call -> {
            Map<String, Object> ocr = new LinkedHashMap<>();
            ocr.put("balance", backend.ocr.balance((String) call.staff.get("company_id")));
            ocr.put("setmeals", setmeals);
            return ok("", ocr);
        });
        // a payment is created for the wallet app to take; nothing here reports it as made
        backend.signedIn("/api/ocr/orderpay", call -> {
            Map<String, Object> payment = new LinkedHashMap<>();
            payment.put("setmeal_id", call.get("setmeal_id"));
            payment.put("pay_type", call.get("pay_type"));
            payment.put("paid", false);
            payments.add(payment);
            String order = "MM" + System.nanoTime();
            if ("alipay".equals(call.get("pay_type"))) return ok("", "out_trade_no=" + order + "&total_amount=" + call.get("setmeal_id"));
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appId", "");
            wx.put("partnerId", "");
            wx.put("prepayId", order);
            wx.put("nonceStr", Long.toHexString(System.nanoTime()));
            wx.put("timestamp", String.valueOf(now()));
            wx.put("packageValue", "Sign=WXPay");
            wx.put("sign", "");
            return ok("", wx);
        });
        for (String page : new String[]{"/h5/sms", "/h5/resource", "/h5/robot", "/h5/version", "/h5/jianke"}) {
            backend.open(page, call -> Backend.raw(200, ("<html><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
    }

    /** The start, in seconds, of today (0), this week (1) or this month (2). */
    private static long since(int period) {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        if (period == 1) from.setFirstDayOfWeek(Calendar.MONDAY);
        if (period == 1) from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        if (period == 2) from.set(Calendar.DAY_OF_MONTH, 1);
        return from.getTimeInMillis() / 1000;
    }

    /** The company's daily tasks with a staff's reach today (answered calls). */
    private List<Map<String, Object>> myTasks(Map<String, Object> staff) {
        List<Map<String, Object>> rows = new ArrayList<>();
        int reach = (Integer) lists.figures(since(0), Long.MAX_VALUE, (String) staff.get("id")).get("valid_num");
        for (Map<String, Object> task : tasks) {
            if (!staff.get("company_id").equals(task.get("company_id"))) continue;
            Map<String, Object> row = new LinkedHashMap<>(task);
            row.put("reach", reach);
            row.put("status", reach >= (Integer) task.get("target") ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }

    private static List<Map<String, Object>> ofType(List<Map<String, Object>> rows, String type) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (type.equals(row.get("type"))) found.add(row);
        }
        return found;
    }

    private static List<Map<String, Object>> idNames(String... names) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(i + 1));
            row.put("name", names[i]);
            rows.add(row);
        }
        return rows;
    }

    private static void fillStaff(Map<String, Object> staff, Backend.Call call) {
        String[] names = {"", "销售部", "市场部"};
        String[] roles = {"", "销售", "经理"};
        staff.put("department_id", call.get("department_id"));
        staff.put("department_name", call.get("department_id").matches("[12]") ? names[Integer.parseInt(call.get("department_id"))] : "");
        staff.put("role_id", call.get("role_id"));
        staff.put("role_name", call.get("role_id").matches("[12]") ? roles[Integer.parseInt(call.get("role_id"))] : "");
        staff.put("is_admin", call.get("is_admin"));
        staff.put("is_rank", call.get("is_rank"));
        staff.put("is_tape", call.get("is_tape"));
        staff.put("tape_upload", call.get("tape_upload"));
    }

    // Setup calls for tests and tries.

    public void addNotice(String companyId, String title, String content) {
        synchronized (accounts) {
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("id", nextId++);
            notice.put("company_id", companyId);
            notice.put("title", title);
            notice.put("content", content);
            notice.put("date", now());
            notice.put("top", 0);
            notice.put("url", "");
            notices.add(notice);
        }
    }

    /** A college article (type 1 shared, 2 internal). */
    public void addArticle(int type, String category, String title, String describe) {
        synchronized (accounts) {
            Map<String, Object> article = new LinkedHashMap<>();
            article.put("type", String.valueOf(type));
            article.put("category_name", category);
            article.put("title", title);
            article.put("describe", describe);
            article.put("url", "");
            articles.add(article);
        }
    }

    /** Moments material (type 1 shared, 2 internal) with its picture addresses; returns its id. */
    public int addMaterial(int type, String content, String... imgs) {
        synchronized (accounts) {
            Map<String, Object> material = new LinkedHashMap<>();
            material.put("id", materials.size() + 1);
            material.put("type", String.valueOf(type));
            material.put("content", content);
            material.put("imgs", java.util.Arrays.asList(imgs));
            materials.add(material);
            return materials.size();
        }
    }

    /** A daily task of the company: answered calls to reach. */
    public void addTask(String companyId, String name, int target) {
        synchronized (accounts) {
            Map<String, Object> task = new LinkedHashMap<>();
            task.put("company_id", companyId);
            task.put("icon", "");
            task.put("name", name);
            task.put("target", target);
            task.put("unit", "个");
            tasks.add(task);
        }
    }

    /** A recharge package of OCR readings. */
    public void addSetmeal(String name, String price, int readings) {
        synchronized (accounts) {
            Map<String, Object> setmeal = new LinkedHashMap<>();
            setmeal.put("id", setmeals.size() + 1);
            setmeal.put("name", name);
            setmeal.put("price", price);
            setmeal.put("retail", price);
            setmeal.put("remark", readings + "次");
            setmeals.add(setmeal);
        }
    }

    public List<String> feedback() {
        synchronized (accounts) {
            return new ArrayList<>(feedback);
        }
    }

    /** The payments the app created (none is ever paid here). */
    public List<Map<String, Object>> payments() {
        synchronized (accounts) {
            return new ArrayList<>(payments);
        }
    }
}
