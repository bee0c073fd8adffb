// Stand-in for the longtu base library's string helper (stubs/).
package com.longtu.base.util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
