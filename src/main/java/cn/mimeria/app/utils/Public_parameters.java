package cn.mimeria.app.utils;

import cn.mimeria.app.receiver.ListenToPhoneState;

/**
 * 私有资源自动拨打：通话状态监听、自动拨打页与私有资源列表之间共用的参数
 */
public class Public_parameters {
    public static String Mthis_number;      // 刚拨打的号码
    public static String Mnext_call;        // 下一个号码
    public static String Mnext_name;
    public static String Mnext_company;
    public static int countdown;            // 倒计时：0-3秒 1-5秒 2-7秒
    public static int calledPosition;       // 刚拨打的号码在列表中的位置
    public static int redialLater;          // 1-标记需重拨
    public static int redialLaterPosition;  // 标记需重拨的号码在列表中的位置
    public static int markCustomer;         // 1-标记客户
    public static int callNextNow;          // 1-立即拨打了下一个号码
    public static int redialNow;            // 1-立即重拨了刚才的号码
    public static int stopAutoCall;         // 1-停止自动拨打
    public static ListenToPhoneState listenToPhoneState;
}
