/*
 * Login response; data holds the UserBean.
 */
package com.telririx.lib.bean;

public class UserLoginBean extends DataBean<UserBean> {
}
