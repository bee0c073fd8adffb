/*
 * Order-update response; data holds the OrderBean.
 */
package com.telririx.lib.bean;

public class UpdateOrderBean extends DataBean<OrderBean> {
}
