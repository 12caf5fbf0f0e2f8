/*
 * Generic envelope that Gson fills from each JSON answer. RequestHandler throws a ResultException
 * when isRequestSuccess is false. data() mirrors getData(), and isSuccess() mirrors
 * isRequestSuccess().
 */
package com.peldavex.ai.http.model;

/**
 *    desc   : 统一接口数据结构，服务端返回 {"code": 200, "message": "", "data": …}，200 为成功
 */
public class HttpData<T> {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public T data() {
        return data;
    }

    public boolean isRequestSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isSuccess() {
        return isRequestSuccess();
    }
}
