// The stand-in's customers of the older "custom" module (api/callchat): each company's customers by mobile, with
// their status, level and the dated follow-ups that each chatlog adds.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;
import static cn.mimeria.standin.Backend.refuse;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Customs {
    private final List<Map<String, Object>> customs = new ArrayList<>();
    private final Map<Map<String, Object>, List<Map<String, Object>>> logs = new IdentityHashMap<>();
    private final Accounts accounts;

    Customs(Backend backend) {
        accounts = backend.accounts;
        backend.signedIn("/api/callchat/getlist", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            // the status and level lists come as JSON, whose numbers Gson reads as doubles
            List<?> status = new Gson().fromJson(call.params.getOrDefault("status", "[]"), List.class);
            List<?> level = new Gson().fromJson(call.params.getOrDefault("level", "[]"), List.class);
            for (int i = customs.size() - 1; i >= 0; i--) {
                Map<String, Object> custom = customs.get(i);
                if (call.staff.get("company_id").equals(custom.get("company_id"))
                        && (status.isEmpty() || status.contains(((Integer) custom.get("status")).doubleValue()))
                        && (level.isEmpty() || level.contains(((Integer) custom.get("level")).doubleValue()))
                        && (custom.get("number") + " " + custom.get("name") + " " + custom.get("company")).contains(call.get("keywords"))) {
                    rows.add(custom);
                }
            }
            return ok(String.valueOf(rows.size()), Lists.page(call, rows));
        });
        // a mobile that is no customer yet answers as a blank one, which editinfo then keeps
        backend.signedIn("/api/callchat/getinfo", call -> {
            Map<String, Object> custom = find(call);
            return ok("", custom != null ? custom : blank((String) call.staff.get("company_id"), call.get("client_mobile")));
        });
        backend.signedIn("/api/callchat/addinfo", call -> {
            if (call.get("client_mobile").isEmpty()) return refuse("请输入客户电话");
            if (find(call) != null) return refuse("该客户已存在");
            return ok("添加成功", fill(add((String) call.staff.get("company_id"), call.get("client_mobile")), call));
        });
        backend.signedIn("/api/callchat/editinfo", call -> {
            Map<String, Object> custom = find(call);
            return ok("保存成功", fill(custom != null ? custom : add((String) call.staff.get("company_id"), call.get("client_mobile")), call));
        });
        backend.signedIn("/api/callchat/delinfo", call -> {
            Map<String, Object> custom = find(call);
            if (custom == null) return refuse("客户不存在");
            customs.remove(custom);
            logs.remove(custom);
            return ok("删除成功", null);
        });
        backend.signedIn("/api/callchat/getlogs", call -> {
            Map<String, Object> custom = find(call);
            List<Map<String, Object>> rows = new ArrayList<>(custom == null ? new ArrayList<>() : logs.getOrDefault(custom, new ArrayList<>()));
            Collections.reverse(rows);
            return ok("", rows);
        });
    }

    /** The customer of the staff's company with the mobile the request names (null if none). */
    private Map<String, Object> find(Backend.Call call) {
        return find((String) call.staff.get("company_id"), call.get("client_mobile"));
    }

    private Map<String, Object> find(String companyId, String mobile) {
        for (Map<String, Object> custom : customs) {
            if (companyId.equals(custom.get("company_id")) && mobile.equals(custom.get("number"))) return custom;
        }
        return null;
    }

    private static Map<String, Object> blank(String companyId, String mobile) {
        Map<String, Object> custom = new LinkedHashMap<>();
        custom.put("company_id", companyId);
        custom.put("number", mobile);
        custom.put("name", "");
        custom.put("company", "");
        custom.put("remark", "");
        custom.put("status", 0);
        custom.put("level", 0);
        custom.put("geocodedLocation", "");
        custom.put("last_log", "");
        return custom;
    }

    private Map<String, Object> add(String companyId, String mobile) {
        Map<String, Object> custom = blank(companyId, mobile);
        customs.add(custom);
        return custom;
    }

    private Map<String, Object> fill(Map<String, Object> custom, Backend.Call call) {
        custom.put("name", call.get("client_name"));
        custom.put("company", call.get("client_company"));
        custom.put("remark", call.get("client_remark"));
        custom.put("status", Integer.parseInt(call.get("status")));
        custom.put("level", Integer.parseInt(call.get("level")));
        if (!call.get("chatlog").isEmpty()) {
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("addtime", System.currentTimeMillis() / 1000);
            log.put("content", call.get("chatlog"));
            logs.computeIfAbsent(custom, c -> new ArrayList<>()).add(log);
            custom.put("last_log", call.get("chatlog"));
        }
        return custom;
    }

    // Setup calls for tests and tries.

    /** A customer of the company, with no follow-up yet. */
    public void add(String companyId, String mobile, String name, int status, int level) {
        synchronized (accounts) {
            Map<String, Object> custom = add(companyId, mobile);
            custom.put("name", name);
            custom.put("status", status);
            custom.put("level", level);
        }
    }

    /** The customer with this mobile in the company (null if none). */
    public Map<String, Object> of(String companyId, String mobile) {
        synchronized (accounts) {
            return find(companyId, mobile);
        }
    }
}
