/*
 * Base of the response beans: a read-only status code and message.
 */
package com.telririx.lib.bean;

//公共返回: stateCode 0 成功
public class CommonBean {
    private int stateCode;
    private String msg;

    public int getStateCode() {
        return stateCode;
    }

    public String getMsg() {
        return msg;
    }
}
