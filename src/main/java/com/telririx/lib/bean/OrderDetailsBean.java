/*
 * Order-details response; data holds one OrderBean.
 */
package com.telririx.lib.bean;

public class OrderDetailsBean extends DataBean<OrderBean> {
}
