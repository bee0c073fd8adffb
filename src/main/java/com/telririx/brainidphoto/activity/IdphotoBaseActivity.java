/*
 * A base screen that sizes the shared title bar and wires its back and right-side buttons to
 * overridable hooks. initViews here must run before the setters: if the layout has no title_bar it
 * returns early, leaving the view fields null, and the setters then do nothing.
 */
package com.telririx.brainidphoto.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririx.brainidphoto.R;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;

//带标题栏的页面
public abstract class IdphotoBaseActivity extends BaseActivity {
    private TextView titleText, titleRightText;
    private ImageView titleRightImage;

    @Override
    public void initViews() {
        View titleBar = findViewById(R.id.title_bar);
        if (titleBar == null) return;
        // Multiplying before dividing keeps int precision: a 1080-pixel-wide screen gives 1080 *
        // 264 / 1125 = 253 pixels.
        titleBar.getLayoutParams().height = BaseApplication.width * 264 / 1125;
        titleText = findViewById(R.id.title_text);
        titleRightText = findViewById(R.id.title_right_text);
        titleRightImage = findViewById(R.id.title_right_image);
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        };
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        // The text and the icon share one listener, so tapping either calls onRightClick.
        titleRightText.setOnClickListener(rightListener);
        titleRightImage.setOnClickListener(rightListener);
    }

    public void setTitle(String title) {
        if (titleText != null) titleText.setText(title);
    }

    public void setRightBtn(String text) {
        if (titleRightText == null) return;
        titleRightText.setText(text);
        titleRightText.setVisibility(View.VISIBLE);
    }

    public void setRightBtn(int resId) {
        if (titleRightImage == null) return;
        titleRightImage.setImageResource(resId);
        titleRightImage.setVisibility(View.VISIBLE);
        // The icon variant also shows the help label beside the icon, through the text overload.
        setRightBtn(getString(R.string.ui_help));//图标旁配文字
    }

    //标题栏右侧按钮
    public void onRightClick() {
    }

    //标题栏返回
    public void onBack() {
        finish();
    }
}
