// The stand-in's button rights (ACTIONCODE): an admin may do everything, other staff may list, view and add;
// a test's setup may take a right from a staff (Accounts.deny).
package cn.mimeria.standin;

import java.util.LinkedHashMap;
import java.util.Map;

class Rights {
    private static final String[][] ACTIONS = {
            {"staff", "s_add", "s_delete", "s_edit", "s_list"},
            {"client", "s_add", "s_delete", "s_edit", "s_list", "s_release"},
            {"source", "s_add", "s_add_client", "s_list", "s_release"},
            {"chance", "s_add", "s_delete", "s_gain", "s_list"},
            {"sales_order", "s_add", "s_delete", "s_edit", "s_info", "s_list"},
            {"contract", "s_add", "s_delete", "s_edit", "s_info", "s_list"},
            {"payback", "s_add", "s_delete", "s_edit", "s_info", "s_list"},
            {"my_cloud", "s_delete", "s_list", "s_upload"},
            {"share_cloud", "s_delete", "s_list", "s_upload"},
    };

    static Map<String, Object> of(Accounts accounts, Map<String, Object> staff) {
        boolean admin = "1".equals(staff.get("is_admin"));
        Map<String, Object> rights = new LinkedHashMap<>();
        for (String[] module : ACTIONS) {
            Map<String, Integer> actions = new LinkedHashMap<>();
            for (int i = 1; i < module.length; i++) {
                boolean plain = module[i].equals("s_list") || module[i].equals("s_info") || module[i].startsWith("s_add")
                        || module[i].equals("s_gain") || module[i].equals("s_upload");
                actions.put(module[i], (admin || plain) && accounts.allows(staff, module[0] + "." + module[i]) ? 1 : 0);
            }
            rights.put(module[0], actions);
        }
        return rights;
    }
}
