/*
 * Status-update response; data holds the OrderBean.
 */
package com.telririx.lib.bean;

public class UpdateOrderStatusBean extends DataBean<OrderBean> {
}
