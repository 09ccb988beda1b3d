package cn.mimeria.app.utils;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

/**
 * 接口地址与常量
 * 服务器地址取系统属性 mimeria.host，默认本机
 */
public class Constants {
    public static final String HOST = System.getProperty("mimeria.host", "http://127.0.0.1:8080");
    // 七牛上传走同一服务器地址
    public static final Configuration QINIU_CONFIG = new Configuration.Builder()
            .zone(new FixedZone(new String[]{HOST.replaceFirst("^https?://", "")}))
            .useHttps(HOST.startsWith("https")).build();
    public static final String AGENT_ID = "1";
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final String CURRENT_VERSION = "2.0";

    // 网页
    public static final String INDEX_SMS = HOST + "/h5/sms";
    public static final String INDEX_RESOURCE = HOST + "/h5/resource";
    public static final String INDEX_ROBOT = HOST + "/h5/robot";
    public static final String HOME_LOG_VERSION = HOST + "/h5/version";

    // 登录、公司、员工
    public static final String ACTIONCODE = HOST + "/api/staff/actioncode";
    public static final String STAFF_LOGIN = HOST + "/api/staff/login";
    public static final String LOGIN_GET_SMS_CODE = HOST + "/api/login/smscode";
    public static final String LOGIN_VERIFY = HOST + "/api/login/verify";
    public static final String LOGIN_ALIPHONE = HOST + "/api/login/aliphone";
    public static final String COMPANY_GET_SMS_CODE = HOST + "/api/company/smscode";
    public static final String COMPANY_REGISTER = HOST + "/api/company/register";
    public static final String COMPANY_REG_BY_TOKEN = HOST + "/api/company/regbytoken";
    public static final String COMPANY_PERFECT_INFO = HOST + "/api/company/perfect";
    public static final String COMPANY_STAFF_LIST = HOST + "/api/company/stafflist";
    public static final String STAFF_ADD = HOST + "/api/staff/add";
    public static final String STAFF_EDIT = HOST + "/api/staff/edit";
    public static final String STAFF_DISABLE = HOST + "/api/staff/disable";
    public static final String STAFF_DEPARTMENT = HOST + "/api/staff/department";
    public static final String STAFF_ROLE = HOST + "/api/staff/role";
    public static final String STAFF_GET_SMS_CODE = HOST + "/api/staff/smscode";
    public static final String STAFF_FEEDBACK = HOST + "/api/staff/feedback";
    public static final String STAFF_LOGOUT = HOST + "/api/staff/logout";
    public static final String MINE_CHANGE_PWD = HOST + "/api/my/chgpwd";
    public static final String MINE_INDEX = HOST + "/api/my/index";
    public static final String MINE_SERVICE = HOST + "/api/my/service";
    public static final String MINE_STATISTICS = HOST + "/api/my/statistics";
    public static final String MINE_RANK = HOST + "/api/my/rank?time=";
    public static final String JIAN_KE = HOST + "/api/my/jianke";
    public static final String QINIU_CLOUD_TOKEN = HOST + "/api/qiniu/token";
    public static final String QINIU_AUDIO_TOKEN = HOST + "/api/qiniu/audiotoken";

    // 客户
    public static final String CLIENT_LIST = HOST + "/api/client/getlist";
    public static final String CLIENT_SEARCH = HOST + "/api/client/search";
    public static final String CLIENT_GET_INFO = HOST + "/api/client/getinfo";
    public static final String CLIENT_ADD_INFO = HOST + "/api/client/addinfo";
    public static final String CLIENT_EDIT_INFO = HOST + "/api/client/editinfo";
    public static final String CLIENT_GET_TAGS = HOST + "/api/client/gettags";
    public static final String CLIENT_GET_CATEGORY = HOST + "/api/client/getcategory";
    public static final String CLIENT_SET_STATUS = HOST + "/api/client/setstatus";
    public static final String CLIENT_RECOVER = HOST + "/api/client/recover";
    public static final String CLIENT_ADD_LOG = HOST + "/api/client/addlog";
    public static final String CLIENT_GET_LOGS = HOST + "/api/client/getlogs";
    public static final String CLIENT_RECEIVE_LOGS = HOST + "/api/client/receivelogs";
    public static final String CLIENT_SEA_LIST = HOST + "/api/clientpool/index";
    public static final String CLIENT_SEA_RECEIVE = HOST + "/api/clientpool/receive";
    public static final String CLIENT_SEA_REMOVE = HOST + "/api/clientpool/remove";
    public static final String CLIENT_RECYCLE_LIST = HOST + "/api/clientrecycle/index";
    public static final String CLIENT_RECYCLE_DEL = HOST + "/api/clientrecycle/del";
    public static final String CLIENT_RECYCLE_RESTORE = HOST + "/api/clientrecycle/restore";

    // 线索、商机
    public static final String CLUE_MINE = HOST + "/api/source/my/v/2.0";
    public static final String CLUE_POOL = HOST + "/api/source/share";
    public static final String CLUE_RECEIVE = HOST + "/api/source/receive";
    public static final String CLUE_ADD = HOST + "/api/source/add";
    public static final String CLUE_CALL_STATUS = HOST + "/api/source/callstatus";
    public static final String CLUE_DISPLAY = HOST + "/api/source/markstatus";
    public static final String CLUE_OCR = HOST + "/api/source/ocr";
    public static final String CLUE_IMPORT = HOST + "/api/source/import";
    public static final String BUSINESS_LIST = HOST + "/api/chance/getlist";
    public static final String BUSINESS_GET_CONTACTS = HOST + "/api/chance/getcontacts";
    public static final String BUSINESS_CALL_STATUS = HOST + "/api/chance/callstatus";
    public static final String BUSINESS_ADD_TAG = HOST + "/api/chance/addtag";
    public static final String BUSINESS_DEL = HOST + "/api/chance/del";
    public static final String BUSINESS_IMPORT = HOST + "/api/chance/import";
    public static final String BUSINESS_OCR = HOST + "/api/chance/ocr";
    public static final String OCR_CHECK = HOST + "/api/ocr/check";
    public static final String OCR_SETMEAL = HOST + "/api/ocr/setmeal";
    public static final String OCR_ORDER_PAY = HOST + "/api/ocr/orderpay";
    public static final String RESOURCE_LIST = HOST + "/api/business/getlist";
    public static final String RESOURCE_SAVE = HOST + "/api/business/save_business";

    // 订单、合同、回款
    public static final String ORDER_LIST = HOST + "/api/order/index";
    public static final String ORDER_INFO = HOST + "/api/order/info";
    public static final String ORDER_ADD = HOST + "/api/order/add";
    public static final String ORDER_EDIT = HOST + "/api/order/edit";
    public static final String ORDER_DEL = HOST + "/api/order/del";
    public static final String ORDER_STATS = HOST + "/api/order/stats";
    public static final String CONTRACT_LIST = HOST + "/api/contract/index";
    public static final String CONTRACT_ADD = HOST + "/api/contract/add";
    public static final String CONTRACT_EDIT = HOST + "/api/contract/edit";
    public static final String CONTRACT_ADD_PIC = HOST + "/api/contract/addpic";
    public static final String PAYBACK_LIST = HOST + "/api/payback/index";
    public static final String PAYBACK_INFO = HOST + "/api/payback/info";
    public static final String PAYBACK_ADD = HOST + "/api/payback/add";
    public static final String PAYBACK_EDIT = HOST + "/api/payback/edit";
    public static final String PAYBACK_DEL = HOST + "/api/payback/del";
    public static final String PAYBACK_ADD_PIC = HOST + "/api/payback/addpic";
    public static final String PAYBACK_STATS = HOST + "/api/payback/stats";

    // 提醒
    public static final String REMIND_LIST = HOST + "/api/remind/list";
    public static final String REMIND_ADD = HOST + "/api/remind/add";
    public static final String REMIND_EDIT = HOST + "/api/remind/edit";
    public static final String REMIND_INFO = HOST + "/api/remind/info";
    public static final String REMIND_CLOSE = HOST + "/api/remind/close";
    public static final String REMIND_DELETE = HOST + "/api/remind/delete";
    public static final String REMIND_DELAY = HOST + "/api/remind/delay";

    // 通话
    public static final String SIP_CALL_TYPE = HOST + "/api/sip/calltype";
    public static final String SIP_GET_MODE = HOST + "/api/sip/getmode";
    public static final String SIP_SET_MODE = HOST + "/api/sip/setmode";
    public static final String SIP_GROUP = HOST + "/api/sip/group";
    public static final String SIP_RECORD = HOST + "/api/sip/record";
    public static final String SIP_DEBUG = HOST + "/api/sip/debug";

    // 工作台
    public static final String TASK_MY = HOST + "/api/task/my";
    public static final String TASK_OVERVIEW = HOST + "/api/task/overview";
    public static final String NOTICE_LIST = HOST + "/api/notice/index";
    public static final String NOTICE_SET_READ = HOST + "/api/notice/setread";
    public static final String CLOUD_LIST = HOST + "/api/cloud/show_my";
    public static final String CLOUD_CHECK = HOST + "/api/cloud/check";
    public static final String CLOUD_ADD = HOST + "/api/cloud/add";
    public static final String CLOUD_DEL = HOST + "/api/cloud/del";
    public static final String ARTICLE_INDEX = HOST + "/api/article/index";
    public static final String MATERIAL_INDEX = HOST + "/api/material/index_";
}
