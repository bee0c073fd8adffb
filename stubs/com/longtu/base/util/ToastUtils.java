// Stand-in for the longtu base library's toast helper (stubs/): shows a short android.widget.Toast.
package com.longtu.base.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
