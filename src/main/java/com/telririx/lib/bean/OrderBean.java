/*
 * Read-only order record as parsed from the server. It serves as the data of the create, details,
 * update and status responses.
 */
package com.telririx.lib.bean;

//云端订单
public class OrderBean {
    private Long id;
    private String no;
    private Long keyId;
    /**
     * type, status and comType are primitive ints and read 0 when absent. id, keyId, createTime
     * and express_type are boxed and stay null.
     */
    private int type;
    private int status;
    private int comType;
    private float total;
    private Long createTime;
    /**
     * express_no and express_type keep their underscores, and so do their getters.
     */
    private String express_no;
    private Integer express_type;
    private ExpressBean express;

    public Long getId() {
        return id;
    }

    public String getNo() {
        return no;
    }

    public Long getKeyId() {
        return keyId;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getComType() {
        return comType;
    }

    public float getTotal() {
        return total;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public String getExpress_no() {
        return express_no;
    }

    public Integer getExpress_type() {
        return express_type;
    }

    public ExpressBean getExpress() {
        return express;
    }
}
