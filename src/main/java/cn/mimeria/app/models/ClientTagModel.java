package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 客户标签
 */
public class ClientTagModel implements Serializable {
    private int id;
    private String name;

    public ClientTagModel(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
