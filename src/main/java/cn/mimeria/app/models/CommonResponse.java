package cn.mimeria.app.models;

import java.io.Serializable;

public class CommonResponse<T> implements Serializable {
    /**
     * A fixed UID keeps stored instances readable after edits. data must itself be Serializable.
     */
    private static final long serialVersionUID = 5213230387175987834L;

    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "CommonResponse{" + "\n" +
                "\tcode=" + code + "\n" +
                "\tmsg='" + msg + '\'' + "\n" +
                "\tdata=" + data + "\n" +
                '}';
    }

}
