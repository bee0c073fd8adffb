// Stand-in for Huawei's task failure callback (stubs/).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
