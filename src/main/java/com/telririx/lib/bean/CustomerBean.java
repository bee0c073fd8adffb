/*
 * Holds three String values in a mutable bean; each getter returns exactly what its setter last
 * stored, and each value is null until set.
 */
package com.telririx.lib.bean;

public class CustomerBean {
    /**
     * The underscores stay in the accessor names, so JavaBeans property names here are
     * pre_customer, alter_customer and ios_customer.
     */
    private String pre_customer;
    private String alter_customer;
    private String ios_customer;

    public String getPre_customer() {
        return pre_customer;
    }

    public void setPre_customer(String pre_customer) {
        this.pre_customer = pre_customer;
    }

    public String getAlter_customer() {
        return alter_customer;
    }

    public void setAlter_customer(String alter_customer) {
        this.alter_customer = alter_customer;
    }

    public String getIos_customer() {
        return ios_customer;
    }

    public void setIos_customer(String ios_customer) {
        this.ios_customer = ios_customer;
    }
}
