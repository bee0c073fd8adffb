/*
 * Plain entity for one row of the idphoto_color table, which IdphotoColorDao builds through the
 * three-argument constructor and reads back through the getters.
 */
package com.telririx.brainidphoto.dao;

public class IdphotoColor {

    /**
     * Null until the row is inserted; IdphotoColorDao then sets it to the new row id and treats
     * null as having no key.
     */
    private Long id;
    private String val;
    private Long cloudId;

    public IdphotoColor(Long id, String val, Long cloudId) {
        this.id = id;
        this.val = val;
        this.cloudId = cloudId;
    }

    public IdphotoColor() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVal() {
        return this.val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
