/*
 * Response whose data is the list of couriers.
 */
package com.telririx.lib.bean;

import java.util.List;

public class ExpressListsBean extends DataBean<List<ExpressBean>> {
}
