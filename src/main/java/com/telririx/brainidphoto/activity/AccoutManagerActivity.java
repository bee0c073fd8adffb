/*
 * Shows the signed-in user's account screen from the shared UserContact.userBean: avatar and
 * nickname are filled in initDatas, and the bound mobile number is filled separately in
 * ResumeDatas. Tapping the mobile row opens BindingActivity, passing the current mobile when there
 * is one.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.brainidphoto.R;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.UserContact;

/**
 * 账号管理
 */
public class AccoutManagerActivity extends IdphotoBaseActivity {

    private TextView tvAvatar, tvNickTitle, tvNickName;
    private ImageView ivAvatar;
    private RelativeLayout rlMobile;
    private TextView tvMobileTitle, tvMobile;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_accout_manager);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvAvatar = findViewById(R.id.tvAvatar);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvNickTitle = findViewById(R.id.tvNickTitle);
        tvNickName = findViewById(R.id.tvNickName);
        rlMobile = findViewById(R.id.rlMobile);
        tvMobileTitle = findViewById(R.id.tvMobileTitle);
        tvMobile = findViewById(R.id.tvMobile);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_account));
        // With no user bean, nothing is filled in and the views keep their layout defaults.
        if (UserContact.userBean != null) {
            // The avatar load needs both an avatar object and a non-empty URL; otherwise ivAvatar
            // keeps its layout image.
            if (UserContact.userBean.getUserAvatar() != null && !StringUtils.isEmpty(UserContact.userBean.getUserAvatar().getImgUrl())) {
                // The corner radius is 20dp converted to pixels for this screen, so the rounding
                // matches across densities.
                RoundedCorners roundedCorners = new RoundedCorners((int) DisplayUtils.dp2px(this, 20));
                // The default avatar serves as both placeholder and error image, so a slow or
                // failed load still shows an avatar.
                RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                        .error(R.mipmap.icon_defalut_avatar)
                        .placeholder(R.mipmap.icon_defalut_avatar);
                Glide.with(this).load(UserContact.userBean.getUserAvatar().getImgUrl()).apply(options).into(ivAvatar);
            }
            if (!StringUtils.isEmpty(UserContact.userBean.getNickname())) {
                tvNickName.setText(UserContact.userBean.getNickname());
            }
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvAvatar);
        setFakeBoldText(tvNickTitle);
        setFakeBoldText(tvMobileTitle);
    }

    @Override
    public void ResumeDatas() {
        if (UserContact.userBean != null) {
            // Either a missing binding or an empty mobile gives the same "not bound" label instead
            // of a blank field.
            if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())) {
                tvMobile.setText(UserContact.userBean.getUserBinding().getMobile());
            } else {
                tvMobile.setText("未绑定");
            }
        }
    }

    @Override
    public void setListener() {
        rlMobile.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlMobile) {
            // Without a user bean the tap is ignored and no screen opens.
            if (UserContact.userBean == null) {
                return;
            }
            // intent is the inherited field passed to Jump; "skip" is always false from this
            // screen.
            intent = new Intent(this, BindingActivity.class);
            intent.putExtra("skip", false);
            // The mobile extra is only added when a number is bound, so BindingActivity receives
            // no mobile key otherwise.
            if (UserContact.userBean.getUserBinding() != null && !StringUtils.isEmpty(UserContact.userBean.getUserBinding().getMobile())) {
                intent.putExtra("mobile", UserContact.userBean.getUserBinding().getMobile());
            }
            Jump(intent);
        }
    }
}
