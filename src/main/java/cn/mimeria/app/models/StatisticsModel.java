package cn.mimeria.app.models;

/**
 * 统计（旧版）：通话统计加上任务完成情况
 */
public class StatisticsModel extends StatsCallModel {
    private String task;
    private String task_cn;
    private String finish;
    private float percent;

    public String getTask() {
        return task;
    }

    public String getTask_cn() {
        return task_cn;
    }

    public String getFinish() {
        return finish;
    }

    public float getPercent() {
        return percent;
    }
}
