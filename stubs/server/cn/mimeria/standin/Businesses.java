// The stand-in's business opportunities (companies a staff follows) and the company directory their phone contacts
// come from, with the business endpoints and the reading of company names from a picture.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;
import static cn.mimeria.standin.Backend.refuse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Businesses {
    private static final String[] TAGS = {"", "真实有效", "空号停机", "无人接听", "号不对人"};
    final List<Map<String, Object>> businesses = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> directory = new HashMap<>();
    private final List<Map<String, Object>> directoryCompanies = new ArrayList<>();
    private final Accounts accounts;
    private int nextId = 1;

    Businesses(Backend backend) {
        accounts = backend.accounts;
        backend.signedIn("/api/chance/getlist", call -> accounts.allows(call.staff, "chance.s_list")
                ? ok("", Lists.page(call, mine(call, filter(call)))) : Backend.noRight());
        backend.signedIn("/api/chance/import", call -> {
            List<String> names = new Gson().fromJson(call.get("comlist"), new TypeToken<List<String>>() { }.getType());
            List<Map<String, Object>> done = new ArrayList<>();
            List<Map<String, Object>> failed = new ArrayList<>();
            for (String name : names) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("company", name);
                item.put("mobile", "");
                if (name == null || name.trim().isEmpty()) {
                    item.put("reason", "企业名称为空");
                    failed.add(item);
                } else if (!mine(call, business -> name.trim().equals(business.get("company"))).isEmpty()) {
                    item.put("reason", "商机已存在");
                    failed.add(item);
                } else {
                    add((String) call.staff.get("id"), name.trim());
                    done.add(item);
                }
            }
            return ok("成功导入" + done.size() + "个商机", Lists.outcomes(done, failed));
        });
        backend.signedIn("/api/chance/ocr", call -> {
            List<String> lines = backend.ocr.read(call, "chance_img");
            if (lines == null) return new Backend.Reply(-3, "图片识别次数已用完，请充值后使用", null);
            List<String> names = new ArrayList<>();
            for (String line : lines) {
                if (line.endsWith("公司")) names.add(line);
            }
            Map<String, Object> read = new LinkedHashMap<>();
            read.put("num", names.size());
            read.put("list", names);
            return ok("", read);
        });
        backend.signedIn("/api/chance/getcontacts", call -> {
            if (!accounts.allows(call.staff, "chance.s_gain")) return Backend.noRight();
            return withBusiness(call, business -> ok("", withContacts(business)));
        });
        // the company directory (older screens: the older business list and the resource directory)
        backend.signedIn("/api/business/getlist", call -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> company : directoryCompanies) {
                if (within(call.get("district"), (String) company.get("district")) && within(call.get("trade"), (String) company.get("trade"))) {
                    Map<String, Object> row = new LinkedHashMap<>(company);
                    List<Map<String, Object>> contacts = directory.getOrDefault(company.get("company"), new ArrayList<>());
                    List<String> tels = new ArrayList<>();
                    for (Map<String, Object> contact : contacts) tels.add((String) contact.get("mobile"));
                    row.put("contact", contacts.isEmpty() ? "" : contacts.get(0).get("name"));
                    row.put("tels", String.join(",", tels));
                    row.put("contacts", contacts);
                    row.put("is_assign", mine(call, business -> company.get("company").equals(business.get("company"))).isEmpty() ? 0 : 1);
                    rows.add(row);
                }
            }
            // order 1: registered latest first, 2: earliest first
            rows.sort((a, b) -> ((String) a.get("get_time")).compareTo((String) b.get("get_time")) * ("2".equals(call.get("order")) ? 1 : -1));
            return ok("", Lists.page(call, rows));
        });
        backend.signedIn("/api/business/save_business", call -> {
            List<String> ids = new Gson().fromJson(call.get("ids"), new TypeToken<List<String>>() { }.getType());
            List<Map<String, Object>> outcomes = new ArrayList<>();
            int done = 0;
            for (String id : ids) {
                String[] indexAndId = id.split("-");
                Map<String, Object> outcome = new LinkedHashMap<>();
                outcome.put("id", Integer.parseInt(indexAndId[0]));
                outcome.put("status", 0);
                for (Map<String, Object> company : directoryCompanies) {
                    String name = (String) company.get("company");
                    if (String.valueOf(company.get("id")).equals(indexAndId[1])
                            && mine(call, business -> name.equals(business.get("company"))).isEmpty()) {
                        Map<String, Object> business = withContacts(add((String) call.staff.get("id"), name));
                        business.put("from", 3);
                        outcome.put("status", 1);
                        done++;
                    }
                }
                outcomes.add(outcome);
            }
            return ok("成功导入" + done + "个企业，" + (ids.size() - done) + "个已在我的商机中", outcomes);
        });
        backend.signedIn("/api/chance/callstatus", call -> withBusiness(call, business -> {
            business.put("call_status", 1);
            return ok("", null);
        }));
        backend.signedIn("/api/chance/addtag", call -> withBusiness(call, business -> {
            for (Object contact : (List<?>) business.get("contacts")) {
                Map<String, Object> c = (Map<String, Object>) contact;
                if (c.get("mobile").equals(call.get("tel"))) c.put("tag_str", TAGS[Integer.parseInt(call.get("tagcode"))]);
            }
            return ok("已标记", business);
        }));
        backend.signedIn("/api/chance/del", call -> withBusiness(call, business -> {
            businesses.remove(business);
            return ok("已删除", null);
        }));
    }

    /** The business with the phone contacts the company directory holds for it. */
    private Map<String, Object> withContacts(Map<String, Object> business) {
        List<Map<String, Object>> contacts = new ArrayList<>();
        for (Map<String, Object> contact : directory.getOrDefault(business.get("company"), new ArrayList<>())) {
            contacts.add(new LinkedHashMap<>(contact));
        }
        business.put("contacts", contacts);
        business.put("got_contacts", 1);
        return business;
    }

    /** Whether a place ("1.101.10101") or trade ("1.101") lies within the filter, whose 0 parts stand for all. */
    private static boolean within(String filter, String value) {
        String[] wanted = filter.split("\\.");
        String[] parts = value.split("\\.");
        for (int i = 0; i < wanted.length && i < parts.length; i++) {
            if (!wanted[i].isEmpty() && !wanted[i].equals("0") && !wanted[i].equals(parts[i])) return false;
        }
        return true;
    }

    private interface Action {
        Backend.Reply on(Map<String, Object> business);
    }

    /** BUSINESS_LIST's filter: days got (as for clues), called or not (-1 all), source (0 all), contacts fetched (0 all, 1 yes, 2 no). */
    private static Predicate<Map<String, Object>> filter(Backend.Call call) {
        int status = call.get("call_status").isEmpty() ? -1 : Integer.parseInt(call.get("call_status"));
        int from = call.get("from").isEmpty() ? 0 : Integer.parseInt(call.get("from"));
        int got = call.get("got_contacts").isEmpty() ? 0 : Integer.parseInt(call.get("got_contacts"));
        int range = call.get("date_range").isEmpty() ? 0 : Integer.parseInt(call.get("date_range"));
        return business -> Lists.gotWithin(range, (Long) business.get("got")) && (status == -1 || (status == 0) == ((Integer) business.get("call_status") == 0))
                && (from == 0 || from == (Integer) business.get("from"))
                && (got == 0 || (got == 1) == ((Integer) business.get("got_contacts") == 1));
    }

    /** My opportunities that pass, the latest first. */
    private List<Map<String, Object>> mine(Backend.Call call, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = businesses.size() - 1; i >= 0; i--) {
            Map<String, Object> business = businesses.get(i);
            if (call.staff.get("id").equals(business.get("staff_id")) && filter.test(business)) rows.add(business);
        }
        return rows;
    }

    private Backend.Reply withBusiness(Backend.Call call, Action action) {
        for (Map<String, Object> business : mine(call, business -> true)) {
            if (String.valueOf(business.get("id")).equals(call.get("chance_id"))) return action.on(business);
        }
        return refuse("商机不存在");
    }

    private Map<String, Object> add(String staffId, String company) {
        Map<String, Object> business = new LinkedHashMap<>();
        business.put("id", nextId++);
        business.put("staff_id", staffId);
        business.put("company", company);
        business.put("call_status", 0);
        business.put("from", 1);
        business.put("got_contacts", 0);
        business.put("contacts", new ArrayList<>());
        business.put("get_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        business.put("got", System.currentTimeMillis() / 1000);
        businesses.add(business);
        return business;
    }

    // Setup calls for tests and tries.

    public int add(String staffId, String company, int... from) {
        synchronized (accounts) {
            Map<String, Object> business = add(staffId, company);
            if (from.length > 0) business.put("from", from[0]);
            return (Integer) business.get("id");
        }
    }

    /** A company of the directory (once by its name), with its place ("1.101.10101") and trade ("1.101") as the picker's ids name them. */
    public void addCompanyToDirectory(String company, String district, String trade, String registered) {
        synchronized (accounts) {
            Map<String, Object> entry = null;
            for (Map<String, Object> listed : directoryCompanies) {
                if (company.equals(listed.get("company"))) entry = listed;
            }
            if (entry == null) {
                entry = new LinkedHashMap<>();
                entry.put("id", directoryCompanies.size() + 1);
                directoryCompanies.add(entry);
            }
            entry.put("company_name", company);
            entry.put("company", company);
            entry.put("district", district);
            entry.put("trade", trade);
            entry.put("get_time", registered);
            entry.put("call_status", 0);
            entry.put("from", 3);
            entry.put("got_contacts", 1);
        }
    }

    /** A phone contact the company directory holds for this company name. */
    public void addToDirectory(String company, String mobile, String name) {
        synchronized (accounts) {
            Map<String, Object> contact = new LinkedHashMap<>();
            contact.put("mobile", mobile);
            contact.put("name", name);
            contact.put("tag_str", "");
            directory.computeIfAbsent(company, c -> new ArrayList<>()).add(contact);
        }
    }

    public Map<String, Object> get(int id) {
        synchronized (accounts) {
            for (Map<String, Object> business : businesses) {
                if (business.get("id").equals(id)) return new LinkedHashMap<>(business);
            }
            return null;
        }
    }

    /** The names of a staff's opportunities, the latest first. */
    public List<String> of(String staffId) {
        synchronized (accounts) {
            List<String> names = new ArrayList<>();
            for (int i = businesses.size() - 1; i >= 0; i--) {
                if (staffId.equals(businesses.get(i).get("staff_id"))) names.add((String) businesses.get(i).get("company"));
            }
            return names;
        }
    }
}
