/*
 * Response whose data is a TakeAddrBean address.
 */
package com.telririx.lib.bean;

public class UpdateOrderAddrBean extends DataBean<TakeAddrBean> {
}
