/*
 * Adds a typed data payload to CommonBean; each subclass fixes T.
 */
package com.telririx.lib.bean;

//带数据的返回
public class DataBean<T> extends CommonBean {
    private T data;

    public T getData() {
        return data;
    }
}
