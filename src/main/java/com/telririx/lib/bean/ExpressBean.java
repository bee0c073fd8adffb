/*
 * Courier entry with an id and a name, read-only after parsing.
 */
package com.telririx.lib.bean;

//快递公司
public class ExpressBean {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
