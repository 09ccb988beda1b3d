package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 部门、角色
 */
public class IdNameModel implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
