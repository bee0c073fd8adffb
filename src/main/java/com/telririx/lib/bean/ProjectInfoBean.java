/*
 * Response whose data is one ProjectBean.
 */
package com.telririx.lib.bean;

public class ProjectInfoBean extends DataBean<ProjectBean> {
}
