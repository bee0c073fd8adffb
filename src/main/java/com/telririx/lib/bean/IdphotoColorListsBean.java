/*
 * Response whose data is the list of background colours.
 */
package com.telririx.lib.bean;

import java.util.List;

public class IdphotoColorListsBean extends DataBean<List<ColorBean>> {
}
