/*
 * onSuccess receives the flipped bitmap; onFail carries no details.
 */
package com.telririx.photolib.listener;

import android.graphics.Bitmap;

/**
 * 位图翻转结果回调
 */
public interface OnFlipListener {

    void onSuccess(Bitmap bitmap);

    void onFail();
}
