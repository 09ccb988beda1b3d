package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 呼叫方式
 */
public class CallTypeModel implements Serializable {
    private String err_msg;
    private int call_type;
    private int is_record;
    private int record_auto_upload;
    private Client client;
    private SipInfo sipinfo;
    private String axb_x;

    public String getErr_msg() {
        return err_msg;
    }

    public int getCall_type() {
        return call_type;
    }

    public int getIs_record() {
        return is_record;
    }

    public int getRecord_auto_upload() {
        return record_auto_upload;
    }

    public Client getClient() {
        return client;
    }

    public SipInfo getSipinfo() {
        return sipinfo;
    }

    public String getAxb_x() {
        return axb_x;
    }

    public static class Client implements Serializable {
        private String name;
        private String company;

        public String getName() {
            return name;
        }

        public String getCompany() {
            return company;
        }
    }

    public static class SipInfo implements Serializable {
        private String username;
        private String password;
        private String domain;
        private int sip_debug;

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getDomain() {
            return domain;
        }

        public int getSip_debug() {
            return sip_debug;
        }

        @Override
        public String toString() {
            return username + "@" + domain + ":" + password + ":" + sip_debug;
        }
    }
}
