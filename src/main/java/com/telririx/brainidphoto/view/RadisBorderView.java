/*
 * Paints a rounded rectangle over the whole view. The corner radius is given in dp, and
 * setBackgroundColor is redirected to the fill colour.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telririx.lib.utils.DisplayUtils;

/**
 * 圆角色块
 */
public class RadisBorderView extends View {

    /**
     * ANTI_ALIAS_FLAG smooths the curved corners.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radis;

    public RadisBorderView(Context context) {
        super(context);
    }

    public RadisBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置圆角半径(dp)
     */
    public void setRadis(int radis) {
        // Stored in pixels; for example, setRadis(8) on a density-3.0 screen gives 24px.
        // invalidate then redraws with the new radius.
        this.radis = DisplayUtils.dp2px(getContext(), radis);
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden so the colour goes to the paint instead of the view background. The rounded
        // shape is then the only fill drawn.
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // radis starts at 0, so before setRadis is called the view draws square corners.
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radis, radis, paint);
    }
}
