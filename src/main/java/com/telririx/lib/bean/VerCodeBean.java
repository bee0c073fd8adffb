/*
 * Holds eight Integer values, each with a plain getter and setter and no validation; ProjectBean
 * reaches one instance through VerAllCodeBean.getV1().
 */
package com.telririx.lib.bean;

public class VerCodeBean {

    /**
     * All eight fields are boxed and start null, so code that unboxes a value that was never set,
     * such as int x = bean.getMi(), throws NullPointerException.
     */
    private Integer mi;

    private Integer hw;

    private Integer vo;

    private Integer op;

    private Integer qq;

    private Integer v360;

    private Integer bd;

    /**
     * code sits beside the seven other values; nothing in this class ties it to them or checks
     * them against each other.
     */
    private Integer code;

    public Integer getMi() {
        return mi;
    }

    public void setMi(Integer mi) {
        this.mi = mi;
    }

    public Integer getHw() {
        return hw;
    }

    public void setHw(Integer hw) {
        this.hw = hw;
    }

    public Integer getVo() {
        return vo;
    }

    public void setVo(Integer vo) {
        this.vo = vo;
    }

    public Integer getOp() {
        return op;
    }

    public void setOp(Integer op) {
        this.op = op;
    }

    public Integer getQq() {
        return qq;
    }

    public void setQq(Integer qq) {
        this.qq = qq;
    }

    public Integer getV360() {
        return v360;
    }

    public void setV360(Integer v360) {
        this.v360 = v360;
    }

    public Integer getBd() {
        return bd;
    }

    public void setBd(Integer bd) {
        this.bd = bd;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
