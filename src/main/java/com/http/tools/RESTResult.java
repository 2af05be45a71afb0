/*
 * A plain holder of an answer's code and its payload, typed by T, filled and read through its
 * getters and setters.
 */
package com.http.tools;

/**
 * The points API's answer: code 0 is success, data holds the payload.
 */
public class RESTResult<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
