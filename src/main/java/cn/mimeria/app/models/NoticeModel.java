package cn.mimeria.app.models;

import java.io.Serializable;

/**
 * 公告
 */
public class NoticeModel implements Serializable {
    private int id;
    private int read;
    private long date;
    private int top;
    private String title;
    private String content;
    private String url;

    public int getId() {
        return id;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public long getDate() {
        return date;
    }

    public int getTop() {
        return top;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
