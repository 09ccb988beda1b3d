// The stand-in's clients (mine, in the public sea, or in the recycle bin), their follow-up and hand-over logs, and
// each company's tags and custom categories, with the client endpoints.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;
import static cn.mimeria.standin.Backend.refuse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Clients {
    final List<Map<String, Object>> clients = new ArrayList<>();
    private final Map<Integer, List<Map<String, Object>>> followLogs = new HashMap<>();
    private final Map<Integer, List<Map<String, Object>>> receiveLogs = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tags = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> categories = new HashMap<>();
    private final Accounts accounts;
    private final Uploads uploads;
    private final Gson gson = new Gson();
    private int nextId = 1;

    Clients(Backend backend) {
        accounts = backend.accounts;
        uploads = backend.uploads;
        backend.signedIn("/api/client/getlist", call -> accounts.allows(call.staff, "client.s_list")
                ? ok("", listed(Lists.page(call, sorted(call, select(call, "mine", matches(call)))))) : Backend.noRight());
        backend.signedIn("/api/client/search", call -> ok("", select(call, "mine", keywords(call.get("keywords")))));
        backend.signedIn("/api/client/getinfo", call -> withClient(call, client -> ok("", detail(call, client))));
        backend.signedIn("/api/client/gettags", call -> ok("", tags.getOrDefault(call.staff.get("company_id"), new ArrayList<>())));
        backend.signedIn("/api/client/getcategory", call -> ok("", categories.getOrDefault(call.staff.get("company_id"), new ArrayList<>())));
        backend.signedIn("/api/client/addinfo", call -> {
            if (call.get("client_mobile").isEmpty()) return refuse("请输入客户电话");
            for (Map<String, Object> client : select(call, null, row -> true)) {
                if (client.get("number").equals(call.get("client_mobile"))) return refuse("该客户已存在");
            }
            Map<String, Object> client = add(call.staff, call.get("client_mobile"), call.get("client_name"), call.get("client_company"));
            fill(client, call);
            for (Map<String, Object> tag : tags.getOrDefault(call.staff.get("company_id"), new ArrayList<>())) {
                if (String.valueOf(tag.get("id")).equals(call.get("client_tag"))) client.put("tag", tag.get("name"));
            }
            if (!call.get("chatlog").isEmpty()) follow(client, call.get("chatlog"), 0);
            return ok("添加成功", client);
        });
        backend.signedIn("/api/client/editinfo", call -> withMine(call, client -> {
            fill(client, call);
            List<Map<String, Object>> chosen = new ArrayList<>();
            for (Map<String, Object> category : categories.getOrDefault(call.staff.get("company_id"), new ArrayList<>())) {
                for (Object option : (List<?>) category.get("content")) {
                    Map<?, ?> tag = (Map<?, ?>) option;
                    if (String.valueOf(tag.get("id")).equals(call.params.get("client_" + category.get("alias")))) {
                        Map<String, Object> sel = new LinkedHashMap<>();
                        sel.put("alias", category.get("alias"));
                        sel.put("id", tag.get("id"));
                        sel.put("name", tag.get("name"));
                        chosen.add(sel);
                    }
                }
            }
            client.put("category", chosen);
            return ok("保存成功", client);
        }));
        backend.signedIn("/api/client/setstatus", call -> withMine(call, client -> {
            client.put("status", Integer.parseInt(call.get("status")));
            return ok("状态已修改", null);
        }));
        backend.signedIn("/api/client/addlog", call -> withMine(call, client -> {
            if (call.get("chatlog").isEmpty()) return refuse("请输入跟进内容");
            follow(client, call.get("chatlog"), Long.parseLong(call.get("nexttime")));
            return ok("跟进成功", client);
        }));
        backend.signedIn("/api/client/getlogs", call -> withClient(call, client -> ok("", Lists.page(call, newestFirst(followLogs, client)))));
        backend.signedIn("/api/client/receivelogs", call -> withClient(call, client -> ok("", Lists.page(call, newestFirst(receiveLogs, client)))));
        backend.signedIn("/api/client/recover", call -> withMine(call, client -> {
            move(client, "sea", call.staff.get("staff_name") + "释放到公海");
            client.put("recover_time", now());
            client.put("recover_name", call.staff.get("staff_name"));
            return ok("已释放到公海", null);
        }));
        backend.signedIn("/api/clientpool/index", call -> ok("", Lists.page(call, select(call, "sea", row -> true))));
        backend.signedIn("/api/clientpool/receive", call -> inState(call, "sea", client -> {
            client.put("staff_id", Integer.parseInt((String) call.staff.get("id")));
            client.put("receive_count", (Integer) client.get("receive_count") + 1);
            client.put("receive_time", now());
            move(client, "mine", call.staff.get("staff_name") + "从公海领取");
            return ok("领取成功", null);
        }));
        backend.signedIn("/api/clientpool/remove", call -> inState(call, "sea", client -> {
            move(client, "recycle", call.staff.get("staff_name") + "移入回收站");
            return ok("已移入回收站", null);
        }));
        backend.signedIn("/api/clientrecycle/index", call -> ok("", Lists.page(call, select(call, "recycle", row -> true))));
        backend.signedIn("/api/clientrecycle/restore", call -> inState(call, "recycle", client -> {
            move(client, "sea", call.staff.get("staff_name") + "恢复到公海");
            return ok("已恢复到公海", null);
        }));
        backend.signedIn("/api/clientrecycle/del", call -> inState(call, "recycle", client -> {
            clients.remove(client);
            return ok("已彻底删除", null);
        }));
    }

    /** The client with a value for each of the company's categories ("未设置", id 0, where none was chosen). */
    private Map<String, Object> detail(Backend.Call call, Map<String, Object> client) {
        Map<String, Object> detail = new LinkedHashMap<>(client);
        List<Object> chosen = new ArrayList<>();
        for (Map<String, Object> category : categories.getOrDefault(call.staff.get("company_id"), new ArrayList<>())) {
            Object value = null;
            for (Object sel : (List<?>) client.get("category")) {
                if (category.get("alias").equals(((Map<?, ?>) sel).get("alias"))) value = sel;
            }
            if (value == null) {
                Map<String, Object> unset = new LinkedHashMap<>();
                unset.put("alias", category.get("alias"));
                unset.put("id", 0);
                unset.put("name", "未设置");
                value = unset;
            }
            chosen.add(value);
        }
        detail.put("category", chosen);
        return detail;
    }

    private interface Action {
        Backend.Reply on(Map<String, Object> client);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The company's clients in this state (any state if null) that pass the filter, the latest added first. */
    private List<Map<String, Object>> select(Backend.Call call, String state, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = clients.size() - 1; i >= 0; i--) {
            Map<String, Object> client = clients.get(i);
            if (!call.staff.get("company_id").equals(client.get("company_id"))) continue;
            if (state != null && !state.equals(client.get("state"))) continue;
            if ("mine".equals(state) && !call.staff.get("id").equals(String.valueOf(client.get("staff_id")))) continue;
            if (filter.test(client)) rows.add(client);
        }
        return rows;
    }

    private Backend.Reply withClient(Backend.Call call, Action action) {
        for (Map<String, Object> client : select(call, null, row -> true)) {
            if (String.valueOf(client.get("id")).equals(call.get("client_id"))) return action.on(client);
        }
        return refuse("客户不存在");
    }

    private Backend.Reply inState(Backend.Call call, String state, Action action) {
        return withClient(call, client -> state.equals(client.get("state")) ? action.on(client) : refuse("客户不在此处"));
    }

    private Backend.Reply withMine(Backend.Call call, Action action) {
        return inState(call, "mine", client -> call.staff.get("id").equals(String.valueOf(client.get("staff_id")))
                ? action.on(client) : refuse("不是您的客户"));
    }

    private static Predicate<Map<String, Object>> keywords(String keywords) {
        return client -> keywords.isEmpty() || String.valueOf(client.get("name")).contains(keywords)
                || String.valueOf(client.get("number")).contains(keywords) || String.valueOf(client.get("company")).contains(keywords);
    }

    /** CLIENT_LIST's filter: keywords, status and level (JSON arrays; status 0 is "not set"), follow period, categories. */
    private Predicate<Map<String, Object>> matches(Backend.Call call) {
        List<Integer> status = ints(call.get("status"));
        List<Integer> level = ints(call.get("level"));
        String follow = call.get("follow");
        return client -> {
            if (!keywords(call.get("keywords")).test(client)) return false;
            int s = (Integer) client.get("status");
            if (!status.isEmpty() && !status.contains(s)) return false;
            if (!level.isEmpty() && !level.contains((Integer) client.get("level"))) return false;
            long followed = (Long) client.get("followtime");
            long next = (Long) client.get("next_followtime");
            if (follow.equals("-1") && !(next > 0 && next <= now())) return false;
            if (follow.equals("0") && followed != 0) return false;
            if (!follow.isEmpty() && Integer.parseInt(follow) > 0 && !(followed != 0 && followed < now() - Integer.parseInt(follow) * 86400L)) return false;
            for (Map.Entry<String, String> param : call.params.entrySet()) {
                if (!param.getKey().endsWith("_id") || param.getKey().equals("client_id")) continue;
                String alias = param.getKey().substring(0, param.getKey().length() - 3);
                boolean has = false;
                for (Object sel : (List<?>) client.get("category")) {
                    Map<?, ?> c = (Map<?, ?>) sel;
                    has |= alias.equals(c.get("alias")) && param.getValue().equals(String.valueOf(c.get("id")));
                }
                if (!has) return false;
            }
            return true;
        };
    }

    private List<Integer> ints(String json) {
        if (json.isEmpty()) return new ArrayList<>();
        List<Integer> values = gson.fromJson(json, new TypeToken<List<Integer>>() { }.getType());
        return values == null ? new ArrayList<>() : values;
    }

    /** The rows as the list shows them: without their contacts, which getinfo carries. */
    private static List<Map<String, Object>> listed(List<Map<String, Object>> rows) {
        List<Map<String, Object>> listed = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> shown = new LinkedHashMap<>(row);
            shown.remove("contacts");
            listed.add(shown);
        }
        return listed;
    }

    private static List<Map<String, Object>> sorted(Backend.Call call, List<Map<String, Object>> rows) {
        String sort = call.get("sort");
        if (sort.equals("status")) {
            rows.sort(Comparator.comparing(row -> (Integer) row.get("status")));
        } else if (sort.equals("followtime") || sort.equals("addtime") || sort.equals("receive_time")) {
            rows.sort(Comparator.comparing(row -> -(Long) row.get(sort)));
        }
        return rows;
    }

    private List<Map<String, Object>> newestFirst(Map<Integer, List<Map<String, Object>>> logs, Map<String, Object> client) {
        List<Map<String, Object>> rows = new ArrayList<>(logs.getOrDefault((Integer) client.get("id"), new ArrayList<>()));
        java.util.Collections.reverse(rows);
        return rows;
    }

    private void fill(Map<String, Object> client, Backend.Call call) {
        client.put("name", call.get("client_name"));
        client.put("company", call.get("client_company"));
        client.put("status", Math.max(0, Integer.parseInt(call.get("status")))); // the app sends -1 for 未设置, kept as 0
        client.put("level", Integer.parseInt(call.get("level")));
        client.put("remark", call.get("client_remark"));
        List<Map<String, Object>> contacts = new ArrayList<>();
        List<Map<String, Object>> sent = gson.fromJson(call.get("contacts").isEmpty() ? "[]" : call.get("contacts"),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> contact : sent) {
            if (!String.valueOf(contact.get("contact_mobile")).isEmpty()) contacts.add(contact);
        }
        client.put("contacts", contacts);
        if (!call.get("client_card").isEmpty()) {
            client.put("card_key", call.get("client_card"));
            client.put("card_url", uploads.url(call.get("client_card")));
        }
    }

    private void follow(Map<String, Object> client, String content, long next) {
        log(followLogs, client, content);
        client.put("last_log", content);
        client.put("followtime", now());
        client.put("next_followtime", next);
        client.put("follow_count", (Integer) client.get("follow_count") + 1);
    }

    private void move(Map<String, Object> client, String state, String log) {
        client.put("state", state);
        log(receiveLogs, client, log);
    }

    private static void log(Map<Integer, List<Map<String, Object>>> logs, Map<String, Object> client, String content) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("addtime", now());
        entry.put("content", content);
        logs.computeIfAbsent((Integer) client.get("id"), id -> new ArrayList<>()).add(entry);
    }

    private Map<String, Object> add(Map<String, Object> staff, String mobile, String name, String company) {
        Map<String, Object> client = new LinkedHashMap<>();
        client.put("id", nextId++);
        client.put("number", mobile);
        client.put("name", name);
        client.put("company", company);
        client.put("geocodedLocation", "");
        client.put("organize_name", staff.getOrDefault("department_name", ""));
        client.put("status", 0);
        client.put("level", 0);
        client.put("remark", "");
        client.put("last_log", "");
        client.put("followtime", 0L);
        client.put("next_followtime", 0L);
        client.put("creator", staff.get("staff_name"));
        client.put("addtime", now());
        client.put("receive_time", now());
        client.put("category", new ArrayList<>());
        client.put("contacts", new ArrayList<>());
        client.put("recover_time", 0L);
        client.put("recover_name", "");
        client.put("call_count", 0);
        client.put("receive_count", 0);
        client.put("follow_count", 0);
        client.put("staff_id", Integer.parseInt((String) staff.get("id")));
        client.put("company_id", staff.get("company_id"));
        client.put("state", "mine");
        clients.add(client);
        return client;
    }

    // Setup calls for tests and tries.

    /** A client of this staff; returns its id. */
    public int add(String staffId, String mobile, String name, String company) {
        synchronized (accounts) {
            return (Integer) add(accounts.staff(staffId), mobile, name, company).get("id");
        }
    }

    /** Sets a field of a client as it is sent ("state": mine, sea or recycle; "level", "followtime" …). */
    public void set(int clientId, String field, Object value) {
        synchronized (accounts) {
            for (Map<String, Object> client : clients) {
                if (client.get("id").equals(clientId)) client.put(field, value);
            }
        }
    }

    public Map<String, Object> get(int clientId) {
        synchronized (accounts) {
            for (Map<String, Object> client : clients) {
                if (client.get("id").equals(clientId)) return new LinkedHashMap<>(client);
            }
            return null;
        }
    }

    public void addTag(String companyId, String name) {
        synchronized (accounts) {
            List<Map<String, Object>> list = tags.computeIfAbsent(companyId, id -> new ArrayList<>());
            Map<String, Object> tag = new LinkedHashMap<>();
            tag.put("id", list.size() + 1);
            tag.put("name", name);
            list.add(tag);
        }
    }

    /** A custom category with its options (ids from 1). */
    public void addCategory(String companyId, String alias, String name, String... options) {
        synchronized (accounts) {
            List<Map<String, Object>> content = new ArrayList<>();
            for (int i = 0; i < options.length; i++) {
                Map<String, Object> option = new LinkedHashMap<>();
                option.put("id", i + 1);
                option.put("name", options[i]);
                content.add(option);
            }
            Map<String, Object> category = new LinkedHashMap<>();
            category.put("alias", alias);
            category.put("name", name);
            category.put("content", content);
            categories.computeIfAbsent(companyId, id -> new ArrayList<>()).add(category);
        }
    }

    /** The follow-up logs of a client, oldest first. */
    public List<Map<String, Object>> followLogs(int clientId) {
        synchronized (accounts) {
            return new ArrayList<>(followLogs.getOrDefault(clientId, new ArrayList<>()));
        }
    }
}
