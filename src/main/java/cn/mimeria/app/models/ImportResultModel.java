package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 导入结果
 */
public class ImportResultModel implements Serializable {
    private int status;
    private int num;
    private List<ResultItem> list;

    public int getStatus() {
        return status;
    }

    public int getNum() {
        return num;
    }

    public List<ResultItem> getList() {
        return list;
    }

    public static class ResultItem implements Serializable {
        private String mobile;
        private String company;
        private String reason;

        public String getMobile() {
            return mobile;
        }

        public String getCompany() {
            return company;
        }

        public String getReason() {
            return reason;
        }
    }
}
