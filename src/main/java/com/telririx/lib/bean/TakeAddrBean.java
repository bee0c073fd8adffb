/*
 * Mutable delivery address made of name, mobile, area and street address, each a plain get/set
 * pair. Every field is null until it is set or parsed.
 */
package com.telririx.lib.bean;

//收货地址
public class TakeAddrBean {
    private String name;
    private String mobile;
    private String area;
    private String addr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
