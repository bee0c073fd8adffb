/*
 * Adds to the order photo record the cloud row id, the update time and the recipient's name,
 * mobile and address, all read-only.
 */
package com.telririx.lib.bean;

//云端返回的订单照片信息
public class OrderInfoBean extends CloudOrderInfoBean {
    private Long id;
    private Long updateTime;
    private String name;
    private String mobile;
    private String addr;

    public Long getId() {
        return id;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddr() {
        return addr;
    }
}
