// Stand-in for XPopup's utilities (stubs/): the status bar height from the system dimension.
package com.lxj.xpopup.util;

import android.content.res.Resources;

public class XPopupUtils {

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
