package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 任务
 */
public class TaskModel implements Serializable {
    private String icon;
    private String name;
    private int target;
    private int reach;
    private String unit;
    private int status;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getTarget() {
        return target;
    }

    public int getReach() {
        return reach;
    }

    public String getUnit() {
        return unit;
    }

    public int getStatus() {
        return status;
    }
}
