// The stand-in's clues (a staff's own, or in the company's pool), with the clue endpoints and the import of the
// numbers read from a picture.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;
import static cn.mimeria.standin.Backend.refuse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Clues {
    final List<Map<String, Object>> clues = new ArrayList<>();
    private final Accounts accounts;
    private final Ocr ocr;
    private int nextId = 1;

    Clues(Backend backend) {
        accounts = backend.accounts;
        ocr = backend.ocr;
        backend.signedIn("/api/source/my/v/2.0", call -> accounts.allows(call.staff, "source.s_list")
                ? ok("", Lists.page(call, select(call, mine(call).and(filter(call))))) : Backend.noRight());
        // the older private-resources list: my clues, their count in msg
        backend.signedIn("/api/source/my", call -> {
            List<Map<String, Object>> rows = select(call, mine(call));
            return ok(String.valueOf(rows.size()), Lists.page(call, rows));
        });
        backend.signedIn("/api/source/share", call -> {
            List<Map<String, Object>> pool = select(call, clue -> clue.get("staff_id") == null);
            return ok(String.valueOf(pool.size()), Lists.page(call, pool));
        });
        backend.signedIn("/api/source/receive", call -> withClue(call, clue -> {
            if (clue.get("staff_id") != null) return refuse("该线索已被领取");
            clue.put("staff_id", call.staff.get("id"));
            clue.put("got", now());
            return ok("领取成功", null);
        }));
        backend.signedIn("/api/source/add", call -> {
            if (call.get("contact_mobile").isEmpty()) return refuse("请输入电话号码");
            Map<String, Object> clue = add((String) call.staff.get("company_id"), (String) call.staff.get("id"),
                    call.get("contact_mobile"), call.get("contact_name"), call.get("contact_company"), 1);
            clue.put("priority", Integer.parseInt(call.get("priority")));
            clue.put("remark", call.get("remark"));
            return ok("添加成功", String.valueOf(clue.get("source_id")));
        });
        backend.signedIn("/api/source/callstatus", call -> withClue(call, clue -> {
            clue.put("call_status", Integer.parseInt(call.get("status")));
            return ok("", null);
        }));
        backend.signedIn("/api/source/markstatus", call -> withClue(call, clue -> {
            clue.put("display", Integer.parseInt(call.get("display")));
            return ok("已设为无效", null);
        }));
        backend.signedIn("/api/source/ocr", call -> {
            List<String> lines = ocr.read(call, "source_img");
            if (lines == null) return new Backend.Reply(-3, "图片识别次数已用完，请充值后使用", null);
            List<Map<String, Object>> read = new ArrayList<>();
            for (String line : lines) {
                java.util.regex.Matcher mobile = java.util.regex.Pattern.compile("1\\d{10}").matcher(line);
                if (!mobile.find()) continue;
                Map<String, Object> clue = new LinkedHashMap<>();
                clue.put("contact_mobile", mobile.group());
                clue.put("contact_name", line.replace(mobile.group(), "").trim());
                clue.put("contact_company", "");
                clue.put("priority", 1);
                clue.put("remark", "");
                read.add(clue);
            }
            return ok("", read);
        });
        backend.signedIn("/api/source/import", call -> {
            List<Map<String, Object>> sent = new Gson().fromJson(call.get("sourcelist"), new TypeToken<List<Map<String, Object>>>() { }.getType());
            List<Map<String, Object>> done = new ArrayList<>();
            List<Map<String, Object>> failed = new ArrayList<>();
            for (Map<String, Object> row : sent) {
                String mobile = String.valueOf(row.get("contact_mobile"));
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("mobile", mobile);
                item.put("company", row.get("contact_company"));
                if (!mobile.matches("\\d{5,}")) {
                    item.put("reason", "号码不正确");
                    failed.add(item);
                } else if (!select(call, clue -> mobile.equals(clue.get("contact_mobile"))).isEmpty()) {
                    item.put("reason", "线索已存在");
                    failed.add(item);
                } else {
                    Map<String, Object> clue = add((String) call.staff.get("company_id"), (String) call.staff.get("id"), mobile,
                            String.valueOf(row.get("contact_name")), String.valueOf(row.get("contact_company")), 3);
                    clue.put("priority", ((Number) row.get("priority")).intValue());
                    clue.put("remark", row.get("remark"));
                    done.add(item);
                }
            }
            return ok("导入完成", Lists.outcomes(done, failed));
        });
    }

    private interface Action {
        Backend.Reply on(Map<String, Object> clue);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Predicate<Map<String, Object>> mine(Backend.Call call) {
        return clue -> call.staff.get("id").equals(clue.get("staff_id")) && !Integer.valueOf(1).equals(clue.get("display"));
    }

    /** CLUE_MINE's filter: days got (0 all, 1 today, -1 yesterday, -2 the day before, 3 or 7 the last days), call status, source, priority. */
    private static Predicate<Map<String, Object>> filter(Backend.Call call) {
        int range = number(call, "date_range", 0);
        int status = number(call, "call_status", -1);
        int from = number(call, "clue_from", 0);
        int priority = number(call, "clue_priority", 0);
        return clue -> {
            boolean inRange = Lists.gotWithin(range, (Long) clue.get("got"));
            return inRange && (status == -1 || status == (Integer) clue.get("call_status"))
                    && (from == 0 || from == (Integer) clue.get("from")) && (priority == 0 || priority == (Integer) clue.get("priority"));
        };
    }

    private static int number(Backend.Call call, String name, int all) {
        return call.get(name).isEmpty() ? all : Integer.parseInt(call.get(name));
    }

    /** The company's clues that pass, the latest first. */
    private List<Map<String, Object>> select(Backend.Call call, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = clues.size() - 1; i >= 0; i--) {
            Map<String, Object> clue = clues.get(i);
            if (call.staff.get("company_id").equals(clue.get("company_id")) && filter.test(clue)) rows.add(clue);
        }
        return rows;
    }

    private Backend.Reply withClue(Backend.Call call, Action action) {
        for (Map<String, Object> clue : select(call, clue -> true)) {
            if (String.valueOf(clue.get("source_id")).equals(call.get("source_id"))) return action.on(clue);
        }
        return refuse("线索不存在");
    }

    private Map<String, Object> add(String companyId, String staffId, String mobile, String name, String company, int from) {
        Map<String, Object> clue = new LinkedHashMap<>();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        clue.put("source_id", nextId++);
        clue.put("company_id", companyId);
        clue.put("staff_id", staffId);
        clue.put("contact_mobile", mobile);
        clue.put("contact_name", name);
        clue.put("contact_company", company);
        clue.put("call_status", 0);
        clue.put("from", from);
        clue.put("priority", 1);
        clue.put("remark", "");
        clue.put("get_time", time);
        clue.put("add_time", time);
        clue.put("got", now());
        clues.add(clue);
        return clue;
    }

    // Setup calls for tests and tries.

    /** A clue of this staff, or in the company's pool when staffId is null; returns its id. */
    public int add(String companyId, String staffId, String mobile, String name, String company) {
        synchronized (accounts) {
            return (Integer) add(companyId, staffId, mobile, name, company, staffId == null ? 2 : 1).get("source_id");
        }
    }

    /** Sets a field of a clue as it is sent ("call_status", "priority", "got" in seconds …). */
    public void set(int sourceId, String field, Object value) {
        synchronized (accounts) {
            for (Map<String, Object> clue : clues) {
                if (clue.get("source_id").equals(sourceId)) clue.put(field, value);
            }
        }
    }

    public Map<String, Object> get(int sourceId) {
        synchronized (accounts) {
            for (Map<String, Object> clue : clues) {
                if (clue.get("source_id").equals(sourceId)) return new LinkedHashMap<>(clue);
            }
            return null;
        }
    }

    /** The clues of a staff, the latest first. */
    public List<Map<String, Object>> of(String staffId) {
        synchronized (accounts) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = clues.size() - 1; i >= 0; i--) {
                if (staffId.equals(clues.get(i).get("staff_id"))) rows.add(new LinkedHashMap<>(clues.get(i)));
            }
            return rows;
        }
    }
}
