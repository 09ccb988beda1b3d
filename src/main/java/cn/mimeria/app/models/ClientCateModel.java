package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 客户分类
 */
public class ClientCateModel implements Serializable {
    private String alias;
    private String name;
    private List<ClientTagModel> content;

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public List<ClientTagModel> getContent() {
        return content;
    }
}
