/*
 * Holds five String settings named for a Tencent Cloud service: a base URL, a secret id, a secret
 * key, a region and a bucket. Each is null until its setter runs, and none is checked.
 */
package com.telririx.lib.bean;

public class TencentCloudBean {
    private String cosBaseUrl;
    /**
     * The clound prefix is spelled this way in the fields and accessors, so renaming one changes
     * that bean property's name.
     */
    private String cloundSecretId;
    private String cloundSecretKey;
    private String cloundRegion;
    private String cloundBucket;

    public String getCosBaseUrl() {
        return cosBaseUrl;
    }

    public void setCosBaseUrl(String cosBaseUrl) {
        this.cosBaseUrl = cosBaseUrl;
    }

    public String getCloundSecretId() {
        return cloundSecretId;
    }

    public void setCloundSecretId(String cloundSecretId) {
        this.cloundSecretId = cloundSecretId;
    }

    public String getCloundSecretKey() {
        return cloundSecretKey;
    }

    public void setCloundSecretKey(String cloundSecretKey) {
        this.cloundSecretKey = cloundSecretKey;
    }

    public String getCloundRegion() {
        return cloundRegion;
    }

    public void setCloundRegion(String cloundRegion) {
        this.cloundRegion = cloundRegion;
    }

    public String getCloundBucket() {
        return cloundBucket;
    }

    public void setCloundBucket(String cloundBucket) {
        this.cloundBucket = cloundBucket;
    }
}
