package cn.mimeria.app.models;

import java.io.Serializable;
import java.util.List;

/**
 * 识别出的商机
 */
public class OcrBusinessModel implements Serializable {
    private List<String> list;
    private int num;

    public List<String> getList() {
        return list;
    }

    public int getNum() {
        return num;
    }
}
