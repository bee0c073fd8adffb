/*
 * Create-order response; data holds the new OrderBean.
 */
package com.telririx.lib.bean;

public class CreateOrderBean extends DataBean<OrderBean> {
}
