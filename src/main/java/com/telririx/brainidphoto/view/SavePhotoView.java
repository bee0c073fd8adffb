/*
 * Bottom popup offering save, share and cancel; after onCreate binds the three buttons, each click
 * is passed to an OnSavePhotoListener set by the caller and then the popup dismisses itself.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.brainidphoto.R;

public class SavePhotoView extends BottomPopupView implements View.OnClickListener {
  private  TextView tvSaveTitle, tvSavePhoto,tvSaveShare,tvSaveCancel;

  public void setOnSavePhotoListener(OnSavePhotoListener onSavePhotoListener) {
    this.onSavePhotoListener = onSavePhotoListener;
  }

  private OnSavePhotoListener onSavePhotoListener;

  public SavePhotoView(Context context) {
    super(context);
  }

  @Override
  protected void onCreate() {
    super.onCreate();
    tvSaveTitle = findViewById(R.id.tvSaveTitle);
    tvSavePhoto = findViewById(R.id.tvSavePhoto);
    tvSaveShare = findViewById(R.id.tvSaveShare);
    tvSaveCancel = findViewById(R.id.tvSaveCancel);

    tvSavePhoto.setOnClickListener(this);
    tvSaveShare.setOnClickListener(this);
    tvSaveCancel.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Save and share call the matching listener method; cancel reaches dismiss without a callback.
    // Dismissal comes after the callback returns.
    if(onSavePhotoListener == null) return;
    if(v.getId() == R.id.tvSavePhoto){
      onSavePhotoListener.onPhotoSave();
    }else if(v.getId() == R.id.tvSaveShare){
      onSavePhotoListener.onPhotoShare();
    }
    this.dismiss();
  }

  /**
   * Callbacks for the two actions the popup offers besides cancel.
   */
  public interface OnSavePhotoListener{
    void onPhotoSave();
    void onPhotoShare();
  }

  @Override
  protected int getImplLayoutId() {
    return R.layout.savephotoview;
  }
}
