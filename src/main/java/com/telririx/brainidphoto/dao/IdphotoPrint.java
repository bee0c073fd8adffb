/*
 * Plain entity with an id, a float pPrice, an Integer pNum and a cloudId, set through the
 * constructor or setters and read through getters.
 */
package com.telririx.brainidphoto.dao;

public class IdphotoPrint {

    private Long id;
    /**
     * Primitive, so it is 0 rather than null after the no-argument constructor; pNum, being boxed,
     * is null there.
     */
    private float pPrice;
    private Integer pNum;
    private Long cloudId;

    public IdphotoPrint(Long id, float pPrice, Integer pNum, Long cloudId) {
        this.id = id;
        this.pPrice = pPrice;
        this.pNum = pNum;
        this.cloudId = cloudId;
    }

    public IdphotoPrint() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public float getPPrice() {
        return this.pPrice;
    }

    public void setPPrice(float pPrice) {
        this.pPrice = pPrice;
    }

    public Integer getPNum() {
        return this.pNum;
    }

    public void setPNum(Integer pNum) {
        this.pNum = pNum;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
