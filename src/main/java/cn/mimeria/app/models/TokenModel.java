package cn.mimeria.app.models;

/**
 * 七牛云存储token
 */
public class TokenModel {
    private String token;
    private long expires;

    public String getToken() {
        return token;
    }

    public long getExpires() {
        return expires;
    }
}
