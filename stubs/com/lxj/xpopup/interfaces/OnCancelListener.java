// Stand-in for XPopup's cancel callback (stubs/).
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}
