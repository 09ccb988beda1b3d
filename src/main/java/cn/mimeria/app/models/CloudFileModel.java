package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 云盘文件
 */
public class CloudFileModel implements Serializable {
    private int id;
    private String filename;
    private String thumb;
    private String url;
    private long add_time;
    private boolean is_pic;

    public int getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public long getAdd_time() {
        return add_time;
    }

    public boolean isIs_pic() {
        return is_pic;
    }
}
