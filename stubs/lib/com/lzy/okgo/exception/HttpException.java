// Stand-in for OkGo 3.0.x's HttpException: a response whose HTTP status is not a success.
package com.lzy.okgo.exception;

public class HttpException extends RuntimeException {
    public HttpException(String message) {
        super(message);
    }
}
