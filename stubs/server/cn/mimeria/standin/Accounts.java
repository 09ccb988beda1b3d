// The stand-in's companies, staff, sessions and SMS codes, with the sign-in and session endpoints.
package cn.mimeria.standin;

import static cn.mimeria.standin.Backend.ok;
import static cn.mimeria.standin.Backend.refuse;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Accounts {
    private final Map<String, Map<String, Object>> companies = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> staffById = new LinkedHashMap<>();
    private final Map<String, String> staffIdByToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Set<String>> denied = new HashMap<>();
    private final Random random = new Random();

    Accounts(Backend backend) {
        backend.open("/api/login/smscode", call -> {
            if (staffByMobile(call.get("mobile")) == null) {
                return new Backend.Reply(-10, "帐号未注册", "该手机号码还没有入驻，是否立即入驻？");
            }
            return sendCode(call.get("mobile"));
        });
        backend.open("/api/company/smscode", call -> staffByMobile(call.get("mobile")) != null
                ? refuse("该手机号码已入驻，请直接登录") : sendCode(call.get("mobile")));
        backend.open("/api/login/verify", call -> {
            Map<String, Object> staff = staffByMobile(call.get("mobile"));
            if (staff == null) return refuse("帐号不存在");
            if (!"1".equals(staff.get("staff_enable"))) return refuse("帐号已停用");
            boolean right = "password".equals(call.get("login_type"))
                    ? call.get("mobile_code").equals(staff.get("pwd"))
                    : call.get("mobile_code").equals(smsCodes.remove(call.get("mobile")));
            return right ? ok("登录成功", signIn(staff)) : refuse("password".equals(call.get("login_type")) ? "密码错误" : "验证码错误");
        });
        // one-tap sign-in hands out no phone token here, so none is accepted
        backend.open("/api/login/aliphone", call -> refuse("本机号码认证失败"));
        backend.open("/api/company/regbytoken", call -> refuse("本机号码认证失败"));
        backend.open("/api/company/register", call -> {
            String mobile = call.get("mobile");
            if (staffByMobile(mobile) != null) return refuse("该手机号码已入驻，请直接登录");
            if (!call.get("code").equals(smsCodes.remove(mobile))) return refuse("验证码错误");
            String companyId = addCompany(mobile);
            return ok("注册成功", signIn(staffById.get(addStaff(companyId, mobile, mobile, "", true))));
        });
        backend.open("/api/company/perfect", call -> {
            if (call.staff == null) return Backend.signedOut();
            companies.get(call.staff.get("company_id")).put("company_name", call.get("company"));
            call.staff.put("staff_name", call.get("contact"));
            call.staff.put("pwd", call.get("staff_pwd"));
            return ok("保存成功", view(call.staff, call.get("token")));
        });
        backend.signedIn("/api/staff/login", call -> ok("", view(call.staff, call.get("token"))));
        backend.signedIn("/api/staff/logout", call -> {
            staffIdByToken.remove(call.get("token"));
            return ok("已退出", null);
        });
        backend.signedIn("/api/my/chgpwd", call -> {
            if (!call.get("old_pwd").equals(call.staff.get("pwd"))) return refuse("原密码错误");
            call.staff.put("pwd", call.get("new_pwd"));
            return ok("密码已修改", Collections.singletonList(view(call.staff, call.get("token"))));
        });
    }

    Backend.Reply sendCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in] SMS to " + mobile + ": your code is " + code);
        return ok("验证码已发送", null);
    }

    private Map<String, Object> signIn(Map<String, Object> staff) {
        String token = UUID.randomUUID().toString().replace("-", "");
        staffIdByToken.put(token, (String) staff.get("id"));
        return view(staff, token);
    }

    /** The staff as the app reads it: with its token and its company's name. */
    Map<String, Object> view(Map<String, Object> staff, String token) {
        Map<String, Object> view = new LinkedHashMap<>(staff);
        view.put("token", token);
        view.put("company_name", companies.get(staff.get("company_id")).get("company_name"));
        return view;
    }

    /** The code sent to this mobile, used up when it is right. */
    boolean checkCode(String mobile, String code) {
        return code.equals(smsCodes.get(mobile)) && smsCodes.remove(mobile) != null;
    }

    List<Map<String, Object>> staffOf(String companyId) {
        List<Map<String, Object>> staff = new java.util.ArrayList<>();
        for (Map<String, Object> one : staffById.values()) {
            if (companyId.equals(one.get("company_id"))) staff.add(one);
        }
        return staff;
    }

    Map<String, Object> company(String companyId) {
        return companies.get(companyId);
    }

    Map<String, Object> staffOfToken(String token) {
        return token == null ? null : staffById.get(staffIdByToken.get(token));
    }

    public synchronized Map<String, Object> staffByMobile(String mobile) {
        for (Map<String, Object> staff : staffById.values()) {
            if (staff.get("mobile").equals(mobile)) return staff;
        }
        return null;
    }

    boolean inService(Map<String, Object> staff) {
        Long end = (Long) companies.get(staff.get("company_id")).get("service_end");
        return end != null && end * 1000 > System.currentTimeMillis();
    }

    // Setup calls for tests and tries: the stand-in grants no service time by itself.

    public synchronized String addCompany(String name) {
        String id = String.valueOf(companies.size() + 1);
        Map<String, Object> company = new LinkedHashMap<>();
        company.put("company_name", name);
        companies.put(id, company);
        return id;
    }

    /** The company's account consultant's phone, which the workbench calls. */
    public synchronized void setConsultant(String companyId, String phone) {
        companies.get(companyId).put("consultant", phone);
    }

    /** The company shows its staff clue and client numbers masked. */
    public synchronized void hideMobiles(String companyId) {
        companies.get(companyId).put("show_clue_mobile", 0);
        companies.get(companyId).put("show_client_mobile", 0);
    }

    public synchronized void setServiceEnd(String companyId, long endSeconds) {
        companies.get(companyId).put("service_end", endSeconds);
    }

    public synchronized String addStaff(String companyId, String mobile, String name, String pwd, boolean admin) {
        String id = String.valueOf(staffById.size() + 1);
        Map<String, Object> staff = new LinkedHashMap<>();
        staff.put("id", id);
        staff.put("staff_name", name);
        staff.put("mobile", mobile);
        staff.put("pwd", pwd);
        staff.put("company_id", companyId);
        staff.put("is_admin", admin ? "1" : "0");
        staff.put("is_creator", admin ? "1" : "0");
        staff.put("staff_enable", "1");
        staff.put("department_id", "0");
        staff.put("department_name", "");
        staff.put("role_id", "0");
        staff.put("role_name", "");
        staffById.put(id, staff);
        return id;
    }

    /** Takes a right ("client.s_list") from the staff's role. */
    public synchronized void deny(String staffId, String right) {
        denied.computeIfAbsent(staffId, id -> new HashSet<>()).add(right);
    }

    boolean allows(Map<String, Object> staff, String right) {
        return !denied.getOrDefault((String) staff.get("id"), Collections.emptySet()).contains(right);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized Map<String, Object> staff(String id) {
        return staffById.get(id);
    }
}
