/*
 * A centred vertical LinearLayout holding a single grey 14sp TextView, whose message callers set
 * through setEmptyTxt.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表为空时的提示
 */
public class EmptyView extends LinearLayout {

    private TextView tvEmpty;

    public EmptyView(Context context) {
        // Delegates so that both constructors build the same child view.
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        tvEmpty = new TextView(context);
        tvEmpty.setTextColor(Color.GRAY);
        // COMPLEX_UNIT_SP makes the 14 scale with the user's font-size setting.
        tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(tvEmpty);
    }

    public void setEmptyTxt(String txt) {
        // Safe to call any time after construction, because tvEmpty is created in the constructor.
        tvEmpty.setText(txt);
    }
}
