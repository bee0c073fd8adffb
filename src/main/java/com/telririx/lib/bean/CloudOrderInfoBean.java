/*
 * Mutable record for one photo in an order, filled through setters.
 */
package com.telririx.lib.bean;

//订单照片信息 (上传为 orderInfoJson)
public class CloudOrderInfoBean {
    private String coverUrl;
    private Long keyId;
    private Integer type;
    /**
     * pNum is a primitive int, so it defaults to 0 and is never null. The boxed fields stay null
     * until set.
     */
    private int pNum;
    private Long extendId;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getpNum() {
        return pNum;
    }

    public void setpNum(int pNum) {
        this.pNum = pNum;
    }

    public Long getExtendId() {
        return extendId;
    }

    public void setExtendId(Long extendId) {
        this.extendId = extendId;
    }
}
