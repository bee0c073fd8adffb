// Stand-in for the QQ open SDK's callback (stubs/): the answer of each QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
