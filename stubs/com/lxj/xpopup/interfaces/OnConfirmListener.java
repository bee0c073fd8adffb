// Stand-in for XPopup's confirm callback (stubs/).
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
