/*
 * Groups project settings in a mutable bean: URL strings, a float, Integer and String values, an
 * id string, and two nested beans. The nested beans are a TencentCloudBean and a VerAllCodeBean
 * wrapping one VerCodeBean. Setters store the given reference directly, with no checks.
 */
package com.telririx.lib.bean;

public class ProjectBean {

    
    private String baseUrl;
    private String wxPayUrl;
    private String payStatusUrl;
    /**
     * This is a primitive float, so it reads 0.0 until set, while every other field here reads
     * null until set.
     */
    private float multiPrice;
    /**
     * This is a boxed Integer, like mustUp, so it may be null; unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer repair;
    private String repairDesc;
    private String repairTime;
    private Integer mustUp;
    private String upDesc;
    private String mpId;
    private TencentCloudBean tencentCloud;
    private VerAllCodeBean verCode;



    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getWxPayUrl() {
        return wxPayUrl;
    }

    public void setWxPayUrl(String wxPayUrl) {
        this.wxPayUrl = wxPayUrl;
    }
    public String getPayStatusUrl() {
        return payStatusUrl;
    }

    public void setPayStatusUrl(String payStatusUrl) {
        this.payStatusUrl = payStatusUrl;
    }

    public float getMultiPrice() {
        return multiPrice;
    }

    public void setMultiPrice(float multiPrice) {
        this.multiPrice = multiPrice;
    }

    public Integer getRepair() {
        return repair;
    }

    public void setRepair(Integer repair) {
        this.repair = repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }

    public Integer getMustUp() {
        return mustUp;
    }

    public void setMustUp(Integer mustUp) {
        this.mustUp = mustUp;
    }

    public String getUpDesc() {
        return upDesc;
    }

    public void setUpDesc(String upDesc) {
        this.upDesc = upDesc;
    }

    public String getMpId() {
        return mpId;
    }



    /**
     * Returns the stored reference itself, so changes made through it show up in this bean.
     */
    public TencentCloudBean getTencentCloud() {
        return tencentCloud;
    }

    public void setTencentCloud(TencentCloudBean tencentCloud) {
        this.tencentCloud = tencentCloud;
    }

    public VerAllCodeBean getVerCode() {
        return verCode;
    }

    public void setVerCode(VerAllCodeBean verCode) {
        this.verCode = verCode;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing ProjectBean and is
     * created from outside as projectBean.new VerAllCodeBean(). It holds one VerCodeBean under the
     * name v1.
     */
    public class VerAllCodeBean{
        private VerCodeBean v1;

        public VerCodeBean getV1() {
            return v1;
        }

        public void setV1(VerCodeBean v1) {
            this.v1 = v1;
        }
    }
}
