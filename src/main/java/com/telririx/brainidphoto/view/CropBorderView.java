/*
 * Draws a fixed-color crop frame over its own bounds and labels the gaps with the photo's size.
 * init, called from every constructor, derives dp-based lengths and builds three paints;
 * setPMWidthAndHeight stores pixel and millimetre sizes and triggers a redraw, and onDraw reads
 * them on each pass. Each edge is a thin line broken in the middle, a thick bracket sits on each
 * corner, and a label is written into each break whose value is positive. onDraw also records the
 * largest width and height it has seen, which getMaxWidth and getMaxHeight return.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.telririx.lib.utils.DisplayUtils;

/**
 *
 *  裁剪框
 *
 */
public class CropBorderView extends View {

  /**
   * fPaint draws the 1 dp edge lines and bfPaint the 3 dp corner brackets, both in fColor.
   */
  private Paint fPaint,bfPaint;
  private int fColor = 0xEF1F2339;
  /**
   * dp1 is one dp in pixels and mdp a 4 dp inset, so every frame line sits dp1 + mdp from its
   * edge.
   */
  private float dp1;
  private float blen;
  private float mdp ;

  private void init(){
    dp1 = DisplayUtils.dp2px(getContext(), 1);
    // 边框长度
    blen = 28 * dp1 ;
    mdp = 4 * dp1;
    fPaint = new Paint();
    fPaint.setColor(fColor);
    fPaint.setStyle(Paint.Style.FILL);
    fPaint.setStrokeWidth(dp1);

    bfPaint = new Paint();
    bfPaint.setColor(fColor);
    bfPaint.setStyle(Paint.Style.FILL);
    bfPaint.setStrokeWidth(dp1 * 3);

    textPaint = new Paint();
    textPaint.setStyle(Paint.Style.FILL);
    textPaint.setStrokeWidth(dp1 * 1.2f);
    textPaint.setTextSize(DisplayUtils.sp2px(getContext(),12));
    textPaint.setTextAlign(Paint.Align.CENTER);

    textPaint.setColor(fColor);
    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
    // Offset from a text box's vertical center to its baseline: with top -15 and bottom 4 it is 19
    // / 2 - 4 = 5.5, so drawing at centerY + 5.5 makes the text look vertically centered.
    distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom ;
  }

  public CropBorderView(Context context) {
    super(context);
    init();
  }

  public CropBorderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public CropBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public CropBorderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private Paint textPaint;

  private float distance;

  /**
   * p values are drawn with " px" and m values with " mm"; zero or below hides that label.
   */
  private int pWidth, pHeight, mWidth, mHeight;

  public void setPMWidthAndHeight(int pWidth,int pHeight,int mWidth,int mHeight){
    this.pWidth = pWidth;
    this.pHeight = pHeight;
    this.mWidth = mWidth;
    this.mHeight = mHeight;
    invalidate();
  }

  public int getPadding(){
    // The inset of the frame lines from the view's edges, truncated to whole pixels.
    return (int) (dp1 + mdp);
  }

  /**
   * Largest height onDraw has seen; it only grows.
   */
  private int maxHeight = mHeight;
  public int getMaxHeight(){
    return maxHeight;
  }

  private int maxWidth = 0;

  public int getMaxWidth() {
    return maxWidth;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getWidth();
    int height = getHeight();

    if(maxHeight < height) maxHeight = height;
    if(maxWidth < width) maxWidth = width;


    // Thin edges leave a gap in the middle third of top and bottom and in the middle fifth of left
    // and right, which the labels fill. With width 300 and height 500 (integer division), the top
    // runs to x 100 and resumes at 200, and the sides stop at y 200 and resume at 300.
    canvas.drawLine(dp1 + mdp, dp1 + mdp, dp1 + mdp, height * 2 / 5, fPaint);
    canvas.drawLine(dp1 + mdp, dp1 + mdp, width / 3, dp1 + mdp, fPaint);

    canvas.drawLine(width * 2 / 3, dp1 + mdp, width - dp1 - mdp, dp1 + mdp, fPaint);
    canvas.drawLine(width - dp1 - mdp, dp1 + mdp, width - dp1 - mdp, height * 2/ 5, fPaint);

    canvas.drawLine(dp1 + mdp, height * 3 / 5, dp1 + mdp, height - dp1 - mdp, fPaint);
    canvas.drawLine(dp1 + mdp, height - dp1 - mdp, width / 3, height - dp1 - mdp, fPaint);

    canvas.drawLine(width * 2 / 3, height - dp1 - mdp, width - dp1 - mdp, height - dp1 - mdp, fPaint);
    canvas.drawLine(width - dp1 - mdp, height * 3 / 5, width - dp1 - mdp, height - dp1 - mdp, fPaint);

    // Corner brackets: each arm is blen (28 dp) long, drawn with the 3 dp paint over the thin
    // lines.
    canvas.drawLine(dp1 + mdp, 0 + mdp, dp1 + mdp, blen , bfPaint);
    canvas.drawLine(0 + mdp, dp1 + mdp, blen, dp1 + mdp , bfPaint);

    canvas.drawLine(width-blen - dp1, dp1 + mdp, width - mdp, dp1 + mdp , bfPaint);
    canvas.drawLine(width - dp1 - mdp, 0 + mdp, width - dp1 - mdp, blen , bfPaint);

    canvas.drawLine(dp1 + mdp, height - blen - dp1, dp1 + mdp, height - mdp , bfPaint);
    canvas.drawLine(0 + mdp, height - dp1 - mdp, blen, height - dp1 - mdp , bfPaint);

    canvas.drawLine(width-blen - dp1, height - dp1 - mdp, width - mdp, height - dp1 - mdp , bfPaint);
    canvas.drawLine(width - dp1 - mdp, height - blen - dp1, width - dp1 - mdp, height - mdp , bfPaint);

    if (pWidth > 0) {
      // The width label is centered in a band spanning the top gap, about twice the inset tall.
      RectF r = new RectF(width / 3, 0, width * 2 / 3, (dp1 + mdp) * 2 + dp1);
      float baseX = r.centerX() ;
      float baseY = r.centerY() + distance ;

      canvas.drawText(pWidth + " px", baseX, baseY, textPaint);
    }

    if (pHeight > 0) {
      float px = (dp1+mdp) + dp1 * 2;
      float py = (dp1+mdp) +height * 2/ 5 + dp1 * 2;
      // Rotates 90° about a pivot at the top of the left gap so the text runs along the edge; the
      // -90° turn about the same pivot below undoes it, keeping later drawing upright.
      canvas.rotate(90f, px, py);
      RectF r = new RectF(0, height * 2 / 5, height / 5, height * 2/5 + (2 * dp1 + mdp) * 2 + dp1 * 2);
      float baseX = r.centerX();
      float baseY = r.centerY() + distance ;


      canvas.drawText(pHeight + " px", baseX, baseY, textPaint);

      canvas.rotate(-90f, px, py);

    }

    if (mWidth > 0) {
      // Same centering as the pixel-width label, in a band along the bottom edge.
      RectF r = new RectF(width / 3, height - (dp1 + mdp) * 2 - dp1 * 2, width * 2 / 3, height);
      float baseX = r.centerX() ;
      float baseY = r.centerY() + distance ;

      canvas.drawText(mWidth + " mm", baseX, baseY, textPaint);
    }

    if (mHeight > 0) {
      float px =width - (dp1+mdp)  - dp1 ;
      float py = height * 3 / 5 - (dp1 + mdp) - dp1;
      // Same rotate, draw, rotate-back sequence as the pixel-height label, pivoting near the lower
      // end of the right gap.
      canvas.rotate(90f,px, py);
      RectF r = new RectF(width - height/ 5 - dp1, height * 3 / 5 - (dp1 + mdp) * 2 - dp1 * 2, width, height * 3/5);
      float baseX = r.centerX() ;
      float baseY = r.centerY() + distance ;

      canvas.drawText(mHeight + " mm", baseX, baseY , textPaint);

      canvas.rotate(-90f,px, py);
    }
  }
}
