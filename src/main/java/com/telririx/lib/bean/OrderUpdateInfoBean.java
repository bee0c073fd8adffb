/*
 * Response whose data is a list of OrderInfoBean entries.
 */
package com.telririx.lib.bean;

import java.util.List;

public class OrderUpdateInfoBean extends DataBean<List<OrderInfoBean>> {
}
