/*
 * The common reply envelope that typed replies extend by fixing T to their data type. Callers
 * should check isSuccess before reading data.
 */
package com.dc.angry.api.bean.service;

/**
 * A server reply of the form {"code":0,"info":"...","data":{...}}; code 0 is success.
 */
public class CodeLikeDataBody<T> {
    private Integer code;
    private String info;
    private T data;

    /**
     * A null code, from a reply without the field, counts as failure and is not unboxed. For
     * example, code 0 gives true, while code 1 or null gives false.
     */
    public boolean isSuccess() {
        return code != null && code == 0;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
