/*
 * Callback pair that reports whether a generation succeeded or failed.
 */
package com.telririx.brainidphoto.listener;

public interface OnGenerateListener {
    void onGenerateSuccess();
    void onGenerateFail();
}
