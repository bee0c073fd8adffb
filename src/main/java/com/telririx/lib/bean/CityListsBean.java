/*
 * Response whose data is a list of AreaBean lists.
 */
package com.telririx.lib.bean;

import java.util.List;

public class CityListsBean extends DataBean<List<List<AreaBean>>> {
}
