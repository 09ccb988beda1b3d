// The stand-in's orders, contracts and paybacks (a contract and a payback refer to their order, all to a client),
// their pictures kept by upload key, and the statistics computed from the stored rows.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;
import static cn.mimeria.standin.Backend.refuse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Orders {
    final List<Map<String, Object>> orders = new ArrayList<>();
    final List<Map<String, Object>> contracts = new ArrayList<>();
    final List<Map<String, Object>> paybacks = new ArrayList<>();
    private final Accounts accounts;
    private final Clients clients;
    private final Uploads uploads;
    private final Gson gson = new Gson();
    private int nextId = 1;

    Orders(Backend backend) {
        accounts = backend.accounts;
        clients = backend.clients;
        uploads = backend.uploads;
        backend.signedIn("/api/order/index", call -> listed(call, "sales_order.s_list", orders));
        backend.signedIn("/api/order/info", call -> with(call, orders, order -> ok("", view(order))));
        backend.signedIn("/api/order/add", call -> {
            Map<String, Object> client = client(call);
            if (client == null) return refuse("请选择客户");
            if (call.get("amount").isEmpty()) return refuse("请输入订单金额");
            Map<String, Object> order = row(call, orders, client);
            order.put("num", "DD" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + order.get("id"));
            fillOrder(order, call);
            Map<?, ?> sent = gson.fromJson(call.get("contract"), Map.class);
            if (sent == null) return ok("添加成功", java.util.Collections.singletonMap("id", order.get("id")));
            Map<String, Object> contract = row(call, contracts, client);
            contract.put("order_id", order.get("id"));
            fillContract(contract, str(sent.get("title")), str(sent.get("num")), str(sent.get("start_format")),
                    str(sent.get("end_format")), str(sent.get("remark")));
            return ok("添加成功", view(contract));
        });
        backend.signedIn("/api/order/edit", call -> with(call, orders, order -> {
            Map<String, Object> client = client(call);
            if (client != null) {
                order.put("custom_id", client.get("id"));
                order.put("custom", client.get("name"));
            }
            fillOrder(order, call);
            return ok("保存成功", null);
        }));
        backend.signedIn("/api/order/del", call -> with(call, orders, order -> {
            orders.remove(order);
            contracts.removeIf(contract -> order.get("id").equals(contract.get("order_id")));
            return ok("已删除", null);
        }));
        backend.signedIn("/api/order/stats", call -> accounts.allows(call.staff, "sales_order.s_list")
                ? ok("", stats(call, orders)) : Backend.noRight());
        backend.signedIn("/api/contract/index", call -> listed(call, "contract.s_list", contracts));
        backend.signedIn("/api/contract/add", call -> {
            Map<String, Object> client = client(call);
            if (client == null) return refuse("请选择客户");
            if (call.get("title").isEmpty()) return refuse("请输入合同名称");
            Map<String, Object> contract = row(call, contracts, client);
            contract.put("order_id", number(call.get("order_id")));
            fillContract(contract, call.get("title"), call.get("num"), call.get("start_date"), call.get("end_date"), call.get("remark"));
            return ok("添加成功", view(contract));
        });
        backend.signedIn("/api/contract/edit", call -> with(call, contracts, contract -> {
            fillContract(contract, call.get("title"), call.get("num"), call.get("start_date"), call.get("end_date"), call.get("remark"));
            keep(contract, call.get("keys"));
            return ok("保存成功", null);
        }));
        backend.signedIn("/api/contract/addpic", call -> with(call, contracts, contract -> pic(contract, call.get("key"))));
        backend.signedIn("/api/payback/index", call -> listed(call, "payback.s_list", paybacks));
        backend.signedIn("/api/payback/info", call -> with(call, paybacks, payback -> ok("", view(payback))));
        backend.signedIn("/api/payback/add", call -> {
            Map<String, Object> client = client(call);
            if (client == null) return refuse("请选择客户");
            if (call.get("amount").isEmpty()) return refuse("请输入金额");
            Map<String, Object> payback = row(call, paybacks, client);
            payback.put("order_id", number(call.get("order_id")));
            payback.put("type", number(call.get("type")));
            fillPayback(payback, call);
            return ok("添加成功", view(payback));
        });
        backend.signedIn("/api/payback/edit", call -> with(call, paybacks, payback -> {
            fillPayback(payback, call);
            keep(payback, call.get("keys"));
            return ok("保存成功", null);
        }));
        backend.signedIn("/api/payback/del", call -> with(call, paybacks, payback -> {
            paybacks.remove(payback);
            return ok("已删除", null);
        }));
        backend.signedIn("/api/payback/addpic", call -> with(call, paybacks, payback -> pic(payback, call.get("key"))));
        backend.signedIn("/api/payback/stats", call -> ok("", stats(call, paybacks)));
    }

    private interface Action {
        Backend.Reply on(Map<String, Object> row);
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static int number(String value) {
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    /** A time the app sends ("yyyy-MM-dd HH:mm" or "yyyy-MM-dd") in seconds; 0 if none. */
    private static long seconds(String time) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }

    private Map<String, Object> client(Backend.Call call) {
        Map<String, Object> client = clients.get(number(call.get("custom_id")));
        return client != null && call.staff.get("company_id").equals(client.get("company_id")) ? client : null;
    }

    private Map<String, Object> row(Backend.Call call, List<Map<String, Object>> store, Map<String, Object> client) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId++);
        row.put("staff_id", call.staff.get("id"));
        row.put("custom_id", client.get("id"));
        row.put("custom", client.get("name"));
        row.put("add_time", System.currentTimeMillis() / 1000);
        row.put("keys", new ArrayList<String>());
        store.add(row);
        return row;
    }

    private static void fillOrder(Map<String, Object> order, Backend.Call call) {
        order.put("amount", call.get("amount"));
        order.put("date", seconds(call.get("date")));
        order.put("remark", call.get("remark"));
    }

    private static void fillContract(Map<String, Object> contract, String title, String num, String start, String end, String remark) {
        contract.put("title", title);
        contract.put("num", num);
        contract.put("start_date", seconds(start));
        contract.put("end_date", seconds(end));
        contract.put("remark", remark);
    }

    private static void fillPayback(Map<String, Object> payback, Backend.Call call) {
        payback.put("reason", call.get("reason"));
        payback.put("amount", call.get("amount"));
        payback.put("date", seconds(call.get("date")));
        payback.put("way", number(call.get("way")));
        payback.put("remark", call.get("remark"));
    }

    private Backend.Reply pic(Map<String, Object> row, String key) {
        ((List<String>) row.get("keys")).add(key);
        return ok("", null);
    }

    /** Keeps only the pictures whose keys the edit sent back. */
    private void keep(Map<String, Object> row, String keys) {
        List<String> kept = keys.isEmpty() ? new ArrayList<>() : gson.fromJson(keys, new TypeToken<List<String>>() { }.getType());
        ((List<String>) row.get("keys")).retainAll(kept);
    }

    /** The row as the app reads it: with its pictures' addresses, its order, and an order's contracts. */
    private Map<String, Object> view(Map<String, Object> row) {
        Map<String, Object> view = new LinkedHashMap<>(row);
        List<String> pics = new ArrayList<>();
        for (String key : (List<String>) row.get("keys")) pics.add(uploads.url(key));
        view.put("pics", pics);
        for (Map<String, Object> order : orders) {
            if (order.get("id").equals(row.get("order_id"))) view.put("order", order);
        }
        if (orders.contains(row)) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> contract : contracts) {
                if (row.get("id").equals(contract.get("order_id"))) list.add(view(contract));
            }
            view.put("list_contract", list);
        }
        return view;
    }

    private Backend.Reply with(Backend.Call call, List<Map<String, Object>> store, Action action) {
        for (Map<String, Object> row : store) {
            if (String.valueOf(row.get("id")).equals(call.get("id")) && call.staff.get("id").equals(row.get("staff_id"))) {
                return action.on(row);
            }
        }
        return refuse("记录不存在");
    }

    /** My rows, or one client's (client_id), the latest first. */
    private Backend.Reply listed(Backend.Call call, String right, List<Map<String, Object>> store) {
        if (!accounts.allows(call.staff, right)) return Backend.noRight();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = store.size() - 1; i >= 0; i--) {
            Map<String, Object> row = store.get(i);
            if (!call.staff.get("id").equals(row.get("staff_id"))) continue;
            if (!call.get("client_id").isEmpty() && !call.get("client_id").equals(String.valueOf(row.get("custom_id")))) continue;
            rows.add(view(row));
        }
        return ok("", Lists.page(call, rows));
    }

    /** Count and sum of my rows dated today, this month and this year. */
    private List<Map<String, Object>> stats(Backend.Call call, List<Map<String, Object>> store) {
        List<Map<String, Object>> stats = new ArrayList<>();
        String[] titles = {"今日", "本月", "本年"};
        int[] fields = {Calendar.DATE, Calendar.MONTH, Calendar.YEAR};
        for (int i = 0; i < titles.length; i++) {
            Calendar from = Calendar.getInstance();
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);
            if (fields[i] != Calendar.DATE) from.set(Calendar.DAY_OF_MONTH, 1);
            if (fields[i] == Calendar.YEAR) from.set(Calendar.MONTH, 0);
            int total = 0;
            BigDecimal amount = BigDecimal.ZERO;
            for (Map<String, Object> row : store) {
                if (!call.staff.get("id").equals(row.get("staff_id")) || (Long) row.get("date") < from.getTimeInMillis() / 1000) continue;
                total++;
                BigDecimal value = new BigDecimal((String) row.get("amount"));
                amount = amount.add(Integer.valueOf(2).equals(row.get("type")) ? value.negate() : value);
            }
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("title", titles[i]);
            line.put("total", total);
            line.put("amount", amount.toPlainString());
            stats.add(line);
        }
        return stats;
    }

    // Setup calls for tests and tries.

    private Map<String, Object> seed(List<Map<String, Object>> store, String staffId, int clientId) {
        Map<String, Object> client = clients.get(clientId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", nextId++);
        row.put("staff_id", staffId);
        row.put("custom_id", clientId);
        row.put("custom", client.get("name"));
        row.put("add_time", System.currentTimeMillis() / 1000);
        row.put("keys", new ArrayList<String>());
        store.add(row);
        return row;
    }

    /** An order of a client dated now; returns its id. */
    public int addOrder(String staffId, int clientId, String amount) {
        synchronized (accounts) {
            Map<String, Object> order = seed(orders, staffId, clientId);
            order.put("num", "DD" + order.get("id"));
            order.put("amount", amount);
            order.put("date", System.currentTimeMillis() / 1000);
            order.put("remark", "");
            return (Integer) order.get("id");
        }
    }

    /** A contract of an order with pictures stored under these keys; returns its id. */
    public int addContract(String staffId, int clientId, int orderId, String title, String... keys) {
        synchronized (accounts) {
            Map<String, Object> contract = seed(contracts, staffId, clientId);
            contract.put("order_id", orderId);
            fillContract(contract, title, "HT" + contract.get("id"), "2026-01-01", "2026-12-31", "");
            ((List<String>) contract.get("keys")).addAll(java.util.Arrays.asList(keys));
            return (Integer) contract.get("id");
        }
    }

    /** A payback (type 1) or refund (type 2) of an order dated now; returns its id. */
    public int addPayback(String staffId, int clientId, int orderId, int type, String amount) {
        synchronized (accounts) {
            Map<String, Object> payback = seed(paybacks, staffId, clientId);
            payback.put("order_id", orderId);
            payback.put("type", type);
            payback.put("amount", amount);
            payback.put("date", System.currentTimeMillis() / 1000);
            payback.put("way", 1);
            payback.put("reason", "");
            payback.put("remark", "");
            return (Integer) payback.get("id");
        }
    }

    /** The staff's row of this kind added last, as the app reads it (null if none). */
    public Map<String, Object> latest(String kind, String staffId) {
        synchronized (accounts) {
            List<Map<String, Object>> store = kind.equals("order") ? orders : kind.equals("contract") ? contracts : paybacks;
            for (int i = store.size() - 1; i >= 0; i--) {
                if (staffId.equals(store.get(i).get("staff_id"))) return view(store.get(i));
            }
            return null;
        }
    }

    /** A stored row as the app reads it (null if none): "order", "contract" or "payback". */
    public Map<String, Object> get(String kind, int id) {
        synchronized (accounts) {
            List<Map<String, Object>> store = kind.equals("order") ? orders : kind.equals("contract") ? contracts : paybacks;
            for (Map<String, Object> row : store) {
                if (row.get("id").equals(id)) return view(row);
            }
            return null;
        }
    }
}
