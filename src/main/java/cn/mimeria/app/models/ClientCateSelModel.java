package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 客户已选的自定义分类
 */
public class ClientCateSelModel implements Serializable {
    private String alias;
    private int id;
    private String name;

    public String getAlias() {
        return alias;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
