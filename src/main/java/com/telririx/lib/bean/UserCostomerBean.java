/*
 * Response whose data is one CustomerBean.
 */
package com.telririx.lib.bean;

public class UserCostomerBean extends DataBean<CustomerBean> {
}
