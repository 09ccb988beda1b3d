package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 朋友圈素材
 */
public class MomentsModel implements Serializable {
    private String content;
    private List<String> imgs;

    public String getContent() {
        return content;
    }

    public List<String> getImgs() {
        return imgs;
    }
}
