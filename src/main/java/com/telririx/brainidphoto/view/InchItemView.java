/*
 * Compound row that inflates inch_item into itself and shows a name and a description; callers can
 * tint both texts with one color and later reset them to their resource colors.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.StringUtils;
import com.telririx.brainidphoto.R;

public class InchItemView extends RelativeLayout {

  private TextView tvDesc, tvName;

  public InchItemView(Context context) {
    this(context,null);
  }

  public InchItemView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(getContext()).inflate(R.layout.inch_item,this);
    tvDesc = findViewById(R.id.tvDesc);
    tvName = findViewById(R.id.tvName);
  }

  /**
   * Restores the default pair: colorAAA for the description, theme_black for the name.
   */
  public void recoveryColor(){
    if(tvDesc != null) tvDesc.setTextColor(ContextCompat.getColor(getContext(),R.color.colorAAA));
    if(tvName != null) tvName.setTextColor(ContextCompat.getColor(getContext(),R.color.theme_black));
  }

  public void setColor(int color){
    if(tvDesc != null) tvDesc.setTextColor(color);
    if(tvName != null) tvName.setTextColor(color);
  }

  /**
   * Empty or null names are ignored, so the previous text stays; setDesc behaves the same way.
   */
  public void setName(String name){
    if(tvName != null && !StringUtils.isEmpty(name)) tvName.setText(name);
  }

  public void setDesc(String desc){
    if(tvDesc != null && !StringUtils.isEmpty(desc)) tvDesc.setText(desc);
  }
}
