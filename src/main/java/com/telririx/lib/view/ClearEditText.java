/*
 * Shows a clear icon in the right compound-drawable slot while the field has text, and empties the
 * field when that icon is tapped. A TextWatcher keeps the icon in step with the text. onTouchEvent
 * detects the tap by checking whether it falls within the icon's horizontal span.
 */
package com.telririx.lib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

//带清除按钮的输入框: 有内容时显示清除图标, 点击清空
public class ClearEditText extends EditText {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing the platform editTextStyle keeps normal EditText styling when no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon size follows the text size: 48px text gives 57px, because the cast truncates
        // 57.6.
        int size = (int) (getTextSize() * 1.2f);
        // setCompoundDrawables uses these bounds, so without them the icon would not show at a
        // usable size.
        clearDrawable.setBounds(0, 0, size, size);
        // Text already set during super construction did not reach the watcher added below, so the
        // initial visibility is set here.
        setClearIconVisible(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] ds = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and replaces only the right one.
        setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts only a finger lifted between the right edge of the text area and the right
        // padding, which is over the icon. Slot 2 is null whenever the field is empty.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
            setText("");
            // Returning true consumes the tap, so the base EditText does not handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
