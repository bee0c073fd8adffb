/*
 * Plain entity for one row of the idphoto_order_info table, which IdphotoOrderInfoDao reads and
 * writes through the twelve-argument constructor, getters and setters. Its orderId holds the id of
 * an IdphotoOrder row; IdphotoOrderInfoDao indexes that column and loads all infos of one order by
 * it.
 */
package com.telririx.brainidphoto.dao;

public class IdphotoOrderInfo {

    /**
     * Null until inserted; IdphotoOrderInfoDao then sets it to the new row id and treats null as
     * having no key.
     */
    private Long id;
    /**
     * Compared for equality with an order id by IdphotoOrderInfoDao._queryIdphotoOrder_OrderInfos;
     * a row whose orderId is null matches no such lookup.
     */
    private Long orderId;
    private String idphotoName;
    private String name;
    private String mobile;
    private String addr;
    private Long cloudColorId;
    /**
     * Boxed, so an unset value is null rather than 0 and is stored as NULL.
     */
    private Integer num;
    private Long keyId;
    private Integer type;
    private Long cloudUpdateTime;
    private Long cloudId;

    /**
     * Parameter order follows the table's column order, which IdphotoOrderInfoDao.readEntity
     * relies on when it passes cursor columns positionally.
     */
    public IdphotoOrderInfo(Long id, Long orderId, String idphotoName, String name, String mobile, String addr, Long cloudColorId, Integer num, Long keyId, Integer type, Long cloudUpdateTime, Long cloudId) {
        this.id = id;
        this.orderId = orderId;
        this.idphotoName = idphotoName;
        this.name = name;
        this.mobile = mobile;
        this.addr = addr;
        this.cloudColorId = cloudColorId;
        this.num = num;
        this.keyId = keyId;
        this.type = type;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public IdphotoOrderInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return this.orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getIdphotoName() {
        return this.idphotoName;
    }

    public void setIdphotoName(String idphotoName) {
        this.idphotoName = idphotoName;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddr() {
        return this.addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public Long getCloudColorId() {
        return this.cloudColorId;
    }

    public void setCloudColorId(Long cloudColorId) {
        this.cloudColorId = cloudColorId;
    }

    public Integer getNum() {
        return this.num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Long getKeyId() {
        return this.keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCloudUpdateTime() {
        return this.cloudUpdateTime;
    }

    public void setCloudUpdateTime(Long cloudUpdateTime) {
        this.cloudUpdateTime = cloudUpdateTime;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
