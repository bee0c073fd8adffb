/*
 * Fills the view with a light-blue shape: a trapezoid that spans the full width at the top and is
 * inset by a 10dp margin at the bottom, overlaid by a small-radius rounded rectangle over the
 * inset strip. Every constructor calls init to set the margin and paint once. onDraw rebuilds the
 * path from the current size on each draw.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.telririx.lib.utils.DisplayUtils;

public class TrapezoidView extends View {
    
    private Paint bgPaint;
    
    
    /**
     * Set once in init from 10dp in pixels; it is the horizontal inset of each bottom corner.
     */
    private float SPACE; //两边的距离
    private int bgColor = 0xffE3EEFF;
    public TrapezoidView(Context context) {
        super(context);
        init();
    }
    
    public TrapezoidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public TrapezoidView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    public TrapezoidView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    
    private void init(){
        SPACE = DisplayUtils.dp2px(getContext(),10);
        bgPaint = new Paint();
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        Path pathBg = new Path();
        pathBg.moveTo(0, 0);
        pathBg.lineTo(w, 0);
        // The bottom edge sits 2px above the view bottom. With w=300 and SPACE=30 it runs from
        // x=30 to x=270 at y=h-2.
        pathBg.lineTo(w - SPACE, h - 2);
        pathBg.lineTo(SPACE, h - 2);
        pathBg.close();
        canvas.drawPath(pathBg, bgPaint);
        // Uses the same paint and reaches full height h, so it merges with the trapezoid and gives
        // the bottom corners a 3px rounding.
        canvas.drawRoundRect(SPACE,0,w - SPACE,h,3,3,bgPaint);
    }
}
