package com.telririx.lib.bean;

//背景颜色: id 云端ID, val 颜色值 "#ffffff"
public class ColorBean {
    private Long id;
    private String val;

    public Long getId() {
        return id;
    }

    public String getVal() {
        return val;
    }
}
