/*
 * Record filled by JSON parsing; it has only getters.
 */
package com.telririx.lib.bean;

//省市区: cidx = 下一级的起止下标 "a,b"
public class AreaBean {
    private String fullname;
    private String cidx;

    public String getFullname() {
        return fullname;
    }

    public String getCidx() {
        return cidx;
    }
}
