/*
 * Converts dp and sp sizes to pixels from the context's display metrics.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static float dp2px(Context context, int dp) {
        // px = dp × density; for example, 10dp at density 2.75 gives 27.5px, with no rounding.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float sp2px(Context context, int sp) {
        // sp is also multiplied by the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
