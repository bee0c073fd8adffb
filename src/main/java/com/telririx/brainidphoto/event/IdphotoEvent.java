/*
 * Carries one order-change code in type for whoever receives the event.
 */
package com.telririx.brainidphoto.event;

/**
 * 订单事件：40001 订单已取消，40002 订单已变更
 */
public class IdphotoEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
