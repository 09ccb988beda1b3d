package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 经验分享
 */
public class ExperienceModel implements Serializable {
    private String category_name;
    private String title;
    private String describe;
    private String url;

    public String getCategory_name() {
        return category_name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getUrl() {
        return url;
    }
}
