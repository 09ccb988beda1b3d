// The stand-in's reminders of each staff, with the reminder endpoints (they answer code 200, as the app expects).
package cn.mimeria.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Reminds {
    private final List<Map<String, Object>> reminds = new ArrayList<>();
    private final Accounts accounts;
    private int nextId = 1;

    Reminds(Backend backend) {
        accounts = backend.accounts;
        backend.signedIn("/api/remind/list", call -> {
            int page = Integer.parseInt(call.get("page"));
            int perPage = Integer.parseInt(call.get("per_page"));
            List<Map<String, Object>> mine = new ArrayList<>();
            for (int i = reminds.size() - 1; i >= 0; i--) {
                if (call.staff.get("id").equals(reminds.get(i).get("staff_id"))) mine.add(view(reminds.get(i)));
            }
            Map<String, Object> pageOf = new LinkedHashMap<>();
            pageOf.put("current_page", page);
            pageOf.put("total", mine.size());
            pageOf.put("data", new ArrayList<>(mine.subList(Math.min((page - 1) * perPage, mine.size()), Math.min(page * perPage, mine.size()))));
            return done(pageOf);
        });
        backend.signedIn("/api/remind/add", call -> {
            if (call.get("content").isEmpty()) return new Backend.Reply(0, "请输入提醒内容", null);
            Map<String, Object> remind = new LinkedHashMap<>();
            remind.put("id", nextId++);
            remind.put("staff_id", call.staff.get("id"));
            remind.put("is_close", 0);
            fill(remind, call);
            reminds.add(remind);
            return done(null);
        });
        backend.signedIn("/api/remind/edit", call -> with(call, remind -> {
            fill(remind, call);
            return done(null);
        }));
        backend.signedIn("/api/remind/info", call -> with(call, remind -> done(view(remind))));
        backend.signedIn("/api/remind/close", call -> with(call, remind -> {
            remind.put("is_close", 1);
            return done(null);
        }));
        backend.signedIn("/api/remind/delete", call -> with(call, remind -> {
            reminds.remove(remind);
            return done(null);
        }));
        // snooze: remind again in ten minutes
        backend.signedIn("/api/remind/delay", call -> with(call, remind -> {
            remind.put("remind_time", System.currentTimeMillis() / 1000 + 600);
            remind.put("is_close", 0);
            return done(null);
        }));
    }

    private interface Action {
        Backend.Reply on(Map<String, Object> remind);
    }

    private static Backend.Reply done(Object data) {
        return new Backend.Reply(200, "操作成功", data);
    }

    private static void fill(Map<String, Object> remind, Backend.Call call) {
        remind.put("content", call.get("content"));
        remind.put("remind_time", Long.parseLong(call.get("remind_time")));
    }

    private static Map<String, Object> view(Map<String, Object> remind) {
        Map<String, Object> view = new LinkedHashMap<>(remind);
        long time = (Long) remind.get("remind_time");
        view.put("remind_time_name", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000)));
        view.put("is_overdue", time < System.currentTimeMillis() / 1000 ? 1 : 0);
        return view;
    }

    private Backend.Reply with(Backend.Call call, Action action) {
        for (Map<String, Object> remind : reminds) {
            if (String.valueOf(remind.get("id")).equals(call.get("remind_id")) && call.staff.get("id").equals(remind.get("staff_id"))) {
                return action.on(remind);
            }
        }
        return new Backend.Reply(0, "提醒不存在", null);
    }

    // Setup calls for tests and tries.

    /** A reminder of this staff at this time (seconds); returns its id. */
    public int add(String staffId, String content, long remindTime) {
        synchronized (accounts) {
            Map<String, Object> remind = new LinkedHashMap<>();
            remind.put("id", nextId++);
            remind.put("staff_id", staffId);
            remind.put("is_close", 0);
            remind.put("content", content);
            remind.put("remind_time", remindTime);
            reminds.add(remind);
            return (Integer) remind.get("id");
        }
    }

    public Map<String, Object> get(int id) {
        synchronized (accounts) {
            for (Map<String, Object> remind : reminds) {
                if (remind.get("id").equals(id)) return view(remind);
            }
            return null;
        }
    }

    /** The staff's reminder added last (null if none). */
    public Map<String, Object> latest(String staffId) {
        synchronized (accounts) {
            for (int i = reminds.size() - 1; i >= 0; i--) {
                if (staffId.equals(reminds.get(i).get("staff_id"))) return view(reminds.get(i));
            }
            return null;
        }
    }
}
