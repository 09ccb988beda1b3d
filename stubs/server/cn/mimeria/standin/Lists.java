// The stand-in's VoIP calls and each company's call route, with the call tab's list, the workbench's figures
// computed from the stored calls, and what the lists share (paging, an import's outcome).
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Lists {
    static final int PAGE = 20;

    final List<Map<String, Object>> calls = new ArrayList<>();
    private final Map<Object, Integer> callModes = new HashMap<>();
    private final Map<Object, String> axbNumbers = new HashMap<>();
    private final java.util.Set<Object> autoUpload = new java.util.HashSet<>();
    private final Accounts accounts;

    Lists(Backend backend) {
        this.accounts = backend.accounts;
        backend.signedIn("/api/sip/calltype", call -> ok("", callType(backend, call)));
        backend.signedIn("/api/sip/setmode", call -> {
            callModes.put(call.staff.get("company_id"), Integer.parseInt(call.get("call_type")));
            return ok("线路已切换", null);
        });
        backend.signedIn("/api/sip/debug", call -> ok("", null));
        // the company's call route: 1 SIM (the default), 2 or 3 VoIP, 4 AXB, 5 VoIP callback, 6 X-transfer
        backend.signedIn("/api/sip/getmode", call -> ok("", callModes.getOrDefault(call.staff.get("company_id"), 1)));
        backend.signedIn("/api/sip/group", call -> ok("", page(call, groups(call))));
        backend.signedIn("/api/my/index", call -> ok("", workbench(call)));
        backend.signedIn("/api/sip/record", call -> ok("", page(call, records(backend, call))));
    }

    /** The VoIP calls to a client of the staff's company, the latest first. */
    private List<Map<String, Object>> records(Backend backend, Backend.Call call) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> client : backend.clients.clients) {
            if (!String.valueOf(client.get("id")).equals(call.get("client_id")) || !call.staff.get("company_id").equals(client.get("company_id"))) continue;
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (client.get("number").equals(calls.get(i).get("number"))) rows.add(calls.get(i));
            }
        }
        return rows;
    }

    /** Page p (from 1) of PAGE rows. */
    static List<Map<String, Object>> page(Backend.Call call, List<Map<String, Object>> rows) {
        int p = call.get("p").isEmpty() ? 1 : Integer.parseInt(call.get("p"));
        return new ArrayList<>(rows.subList(Math.min((p - 1) * PAGE, rows.size()), Math.min(p * PAGE, rows.size())));
    }

    /** How to call this number: the company's route, the client it belongs to, the SIP account of the staff. */
    private Map<String, Object> callType(Backend backend, Backend.Call call) {
        int mode = callModes.getOrDefault(call.staff.get("company_id"), 1);
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("err_msg", "");
        type.put("call_type", mode);
        type.put("is_record", 1);
        type.put("record_auto_upload", autoUpload.contains(call.staff.get("company_id")) ? 1 : 0);
        Map<String, Object> client = new LinkedHashMap<>();
        for (Map<String, Object> row : backend.clients.clients) {
            if (call.get("client_mobile").equals(row.get("number")) && call.staff.get("company_id").equals(row.get("company_id"))) {
                client.put("name", row.get("name"));
                client.put("company", row.get("company"));
            }
        }
        type.put("client", client);
        Map<String, Object> sip = new LinkedHashMap<>();
        sip.put("username", call.staff.get("mobile"));
        sip.put("password", call.staff.get("id"));
        sip.put("domain", "127.0.0.1");
        sip.put("sip_debug", 0);
        type.put("sipinfo", sip);
        type.put("axb_x", axbNumbers.getOrDefault(call.staff.get("company_id"), ""));
        return type;
    }

    /** My VoIP calls grouped by number, the latest first. */
    private List<Map<String, Object>> groups(Backend.Call call) {
        Map<String, Map<String, Object>> byNumber = new LinkedHashMap<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            Map<String, Object> c = calls.get(i);
            if (!call.staff.get("id").equals(c.get("staff_id"))) continue;
            Map<String, Object> group = byNumber.get(c.get("number"));
            if (group == null) {
                group = new LinkedHashMap<>(c);
                group.put("count", 0);
                byNumber.put((String) c.get("number"), group);
            }
            group.put("count", (Integer) group.get("count") + 1);
        }
        return new ArrayList<>(byNumber.values());
    }

    private Map<String, Object> workbench(Backend.Call call) {
        Map<String, Object> mine = figures(0, Long.MAX_VALUE, (String) call.staff.get("id"));
        mine.put("staff", accounts.view(call.staff, call.get("token")));
        mine.put("banners", new ArrayList<>());
        mine.put("is_source", 1);
        mine.put("show_rank", 1);
        mine.put("notice_unread", 0);
        mine.put("is_update", 0);
        mine.put("show_clue_mobile", accounts.company((String) call.staff.get("company_id")).getOrDefault("show_clue_mobile", 1));
        mine.put("show_client_mobile", accounts.company((String) call.staff.get("company_id")).getOrDefault("show_client_mobile", 1));
        mine.put("consultant", accounts.company((String) call.staff.get("company_id")).getOrDefault("consultant", ""));
        return mine;
    }

    /** Valid (answered) and all calls of a staff dated in [from, to), with their total and average durations. */
    Map<String, Object> figures(long from, long to, String staffId) {
        int total = 0, valid = 0;
        long seconds = 0;
        for (Map<String, Object> c : calls) {
            long date = (Long) c.get("date");
            if (!staffId.equals(c.get("staff_id")) || date < from || date >= to) continue;
            total++;
            long duration = Long.parseLong((String) c.get("duration"));
            if (duration > 0) valid++;
            seconds += duration;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("valid_num", valid);
        row.put("total_num", total);
        row.put("sum_time", clock(seconds));
        row.put("avg_time", clock(valid == 0 ? 0 : seconds / valid));
        return row;
    }

    /** An import's answer: the rows done (status 1) and those failed (status 0), with their reasons. */
    static List<Map<String, Object>> outcomes(List<Map<String, Object>> done, List<Map<String, Object>> failed) {
        List<Map<String, Object>> outcomes = new ArrayList<>();
        outcomes.add(outcome(1, done));
        outcomes.add(outcome(0, failed));
        return outcomes;
    }

    private static Map<String, Object> outcome(int status, List<Map<String, Object>> list) {
        Map<String, Object> outcome = new LinkedHashMap<>();
        outcome.put("status", status);
        outcome.put("num", list.size());
        outcome.put("list", list);
        return outcome;
    }

    /** Whether a row got at this time (seconds) lies in the date_range: 0 all, 1 today, -1 yesterday, -2 the day before, 3 or 7 the last days. */
    static boolean gotWithin(int range, long got) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        today.set(java.util.Calendar.HOUR_OF_DAY, 0);
        today.set(java.util.Calendar.MINUTE, 0);
        today.set(java.util.Calendar.SECOND, 0);
        long midnight = today.getTimeInMillis() / 1000;
        return range == 0 || (range == 1 && got >= midnight)
                || (range < 0 && got >= midnight + range * 86400L && got < midnight + (range + 1) * 86400L)
                || (range > 1 && got >= midnight - (range - 1) * 86400L);
    }

    static String clock(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    private Map<String, Object> row(String staffId) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("staff_id", staffId);
        return row;
    }

    // Setup calls for tests and tries.

    /** The company's call route (see /api/sip/getmode). */
    public void setCallMode(String companyId, int mode) {
        synchronized (accounts) {
            callModes.put(companyId, mode);
        }
    }

    public int callMode(String companyId) {
        synchronized (accounts) {
            return callModes.getOrDefault(companyId, 1);
        }
    }

    /** The company has its call recordings uploaded after each call. */
    public void setAutoUpload(String companyId) {
        synchronized (accounts) {
            autoUpload.add(companyId);
        }
    }

    /** The middle number of the company's AXB route. */
    public void setAxbNumber(String companyId, String number) {
        synchronized (accounts) {
            axbNumbers.put(companyId, number);
        }
    }

    /** A VoIP call the SIP server recorded; duration 0 = not answered. */
    public void addCall(String staffId, String number, long seconds) {
        synchronized (accounts) {
            Map<String, Object> c = row(staffId);
            c.put("number", number);
            c.put("date", System.currentTimeMillis() / 1000);
            c.put("duration", String.valueOf(seconds));
            c.put("type", "2");  // the call log's outgoing type: the staff placed it
            calls.add(c);
        }
    }
}
