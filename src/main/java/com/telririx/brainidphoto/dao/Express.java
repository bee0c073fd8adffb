/*
 * Entity for one express company row: a local id set on insert, a name, and the server-side
 * cloudId that DaoManager uses to match records; ExpressDao maps it to and from the express table.
 */
package com.telririx.brainidphoto.dao;

public class Express {

    private Long id;
    private String name;
    private Long cloudId;

    public Express(Long id, String name, Long cloudId) {
        this.id = id;
        this.name = name;
        this.cloudId = cloudId;
    }

    public Express() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCloudId() {
        return this.cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
