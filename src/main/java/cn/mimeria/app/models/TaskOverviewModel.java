package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 任务总览
 */
public class TaskOverviewModel implements Serializable {
    private String staff_name;
    private int status;
    private List<TaskModel> tasks;

    public String getStaff_name() {
        return staff_name;
    }

    public int getStatus() {
        return status;
    }

    public List<TaskModel> getTasks() {
        return tasks;
    }
}
