/*
 * Response whose data is the user's binding info.
 */
package com.telririx.lib.bean;

public class UserBindingInfoBean extends DataBean<UserBean.UserBindingBean> {
}
