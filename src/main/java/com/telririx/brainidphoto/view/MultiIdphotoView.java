/*
 * Popup that shows one ID photo side by side over each background color in a list. Data and title
 * may be given before or after the popup is created: setIdphotoData and setTitle store their
 * values, and onCreate, once the views exist, applies them again. setIdphotos builds the row,
 * returning early until the container, a readable image file and a non-empty color list are all
 * present.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.lib.utils.DisplayUtils;

import java.util.List;

/**
 *
 *  多背景显示界面
 *
 */
public class MultiIdphotoView extends CenterPopupView implements View.OnClickListener {

  private ImageButton ibtnClose;

  private LinearLayout llIdphotos;

  private String photoPath;

  private List<IdphotoColor> listIdphotoColors;

  private TextView tvTitle;

  private String title;

  public MultiIdphotoView(Context context) {
    super(context);
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    ibtnClose = findViewById(R.id.ibtnClose);
    tvTitle = findViewById(R.id.tvTitle);

    llIdphotos = findViewById(R.id.llIdphotos);

    this.ibtnClose.setOnClickListener(this);

    setTitle(title);
    setIdphotos();
  }

  private Idphoto idphoto;

  /**
   * Null or empty arguments are ignored, keeping earlier values, so a partial call does not clear
   * data.
   */
  public void setIdphotoData(String photoPath , List<IdphotoColor> listIdphotoColors ,Idphoto idphoto) {
    if (!StringUtils.isEmpty(photoPath)) {
      this.photoPath = photoPath;
    }
    if (listIdphotoColors != null && listIdphotoColors.size() > 0) {
      this.listIdphotoColors = listIdphotoColors;
    }
    if(idphoto != null) this.idphoto = idphoto;
    setIdphotos();
  }

  private void setIdphotos() {
    // Before onCreate the container is null, so building waits until onCreate calls this again.
    if (llIdphotos == null) return;
    if (StringUtils.isEmpty(photoPath) || !FileUtils.isFileExist(photoPath)) return;
    if (listIdphotoColors == null || listIdphotoColors.size() <= 0 ) return;

    Bitmap idBitmap = BitmapFactory.decodeFile(photoPath);
    if (idBitmap == null) return;

    // Clearing first lets repeated calls rebuild the row instead of appending duplicates.
    llIdphotos.removeAllViews();
    setTitle("— " + listIdphotoColors.size() + "种底色 —");

    int num = listIdphotoColors.size();

    int height = (int) DisplayUtils.dp2px(getContext(), 140);
    int width;


    // 按证件照比例计算宽度
    if(this.idphoto != null) {
      // Tile width follows the ID photo's aspect ratio, else the bitmap's. With height 140 dp at
      // density 3 (420 px), pWidth 295 and pHeight 413, width = 420 * 295 / 413 = 300.
      width = height * idphoto.getPWidth().intValue() / idphoto.getPHeight().intValue()  ;
    }else{
      width = height * idBitmap.getWidth() / idBitmap.getHeight();
    }

    // 外边距
    int padding = (int) DisplayUtils.dp2px(getContext(), 3);
    // Image height at the tile width keeping the bitmap's ratio; a 600x800 bitmap gives 300 * 800
    // / 600 = 400, leaving a 20 px color band above the bottom-aligned image.
    int photoHeight = width * idBitmap.getHeight() / idBitmap.getWidth() ;

    RelativeLayout rlIdphoto ;
    LinearLayout.LayoutParams lpIdphoto ;
    RelativeLayout.LayoutParams lpiv ;
    ImageView ivIdphoto ;
    // 循环显示
    for (int i = 0 ; i < num;i++){
      rlIdphoto = new RelativeLayout(getContext());
      lpIdphoto = new LinearLayout.LayoutParams(width,height);
      lpIdphoto.setMargins(padding,0,padding,0);
      rlIdphoto.setLayoutParams(lpIdphoto);

      if (!StringUtils.isEmpty(listIdphotoColors.get(i).getVal())) {
        // Color.parseColor accepts strings such as #RRGGBB and throws IllegalArgumentException
        // otherwise; an empty value leaves the tile without a background.
        rlIdphoto.setBackgroundColor(Color.parseColor(listIdphotoColors.get(i).getVal()));
      }

      lpiv = new RelativeLayout.LayoutParams(width, photoHeight);
      lpiv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      lpiv.addRule(RelativeLayout.CENTER_HORIZONTAL);
      ivIdphoto = new ImageView(getContext());
      // All tiles share the one decoded bitmap.
      ivIdphoto.setImageBitmap(idBitmap);
      ivIdphoto.setLayoutParams(lpiv);
      rlIdphoto.addView(ivIdphoto);

      llIdphotos.addView(rlIdphoto);

    }

  }

  public void setTitle(String title) {
    // An empty title is ignored; the value is kept so onCreate can apply it once tvTitle exists.
    if (!StringUtils.isEmpty(title)) {
      this.title = title;
      if (tvTitle != null) tvTitle.setText(title);
    }
  }


  @Override
  protected int getImplLayoutId() {
    return R.layout.multi_idphoto_view;
  }

  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.ibtnClose)
      dismiss();
  }
}
