/*
 * A NumberPicker driven by string labels, where the value is an index into them. Its own listener
 * type reports this subclass rather than the base picker.
 */
package com.telririx.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

//滚轮选择器: 显示一组文字, value 为选中下标
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context) {
        super(context);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //更换显示内容
    public void refreshByNewDisplayedValues(String[] values) {
        // Order: clear the labels, set the range to 0..length-1, then attach the new labels, so
        // value i shows values[i]. For example, 3 labels give a range of 0 to 2, and an empty
        // array makes setMaxValue(-1) throw.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        // With wrapping off, scrolling stops at the first and last label.
        setWrapSelectorWheel(false);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passes this NumberPickerView to callers. A null listener throws here on the
                // first change, not when it is registered.
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }
}
