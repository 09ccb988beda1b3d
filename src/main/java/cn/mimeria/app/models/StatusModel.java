package cn.mimeria.app.models;

/**
 * 批量导入的结果：id 为列表中的下标，status 1 为导入成功
 */
public class StatusModel {
    private int id;
    private int status;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
