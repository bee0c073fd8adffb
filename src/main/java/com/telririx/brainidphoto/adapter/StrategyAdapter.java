/*
 * Feeds a youth Banner carousel with image URLs, one full-size, center-cropped ImageView per page.
 * onCreateHolder builds the ImageView in code without a layout file, and onBindView loads the URL
 * into it with Glide using rounded corners and a default cover. updateData swaps the list contents
 * in place and refreshes the banner.
 */
package com.telririx.brainidphoto.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.longtu.base.util.StringUtils;
import com.telririx.brainidphoto.R;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class StrategyAdapter extends BannerAdapter<String, StrategyAdapter.ImageHolder> {
    private Context context;

    public StrategyAdapter(List<String> datas, Context context) {
        super(datas);
        this.context = context;
    }

    //更新数据
    public void updateData(List<String> list) {
        // Clears and refills the list held by the base class rather than replacing it, so the
        // banner keeps the same list object.
        mDatas.clear();
        mDatas.addAll(list);
        notifyDataSetChanged();
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The ImageView is the holder's whole item view, which ImageHolder relies on when it casts
        // the view.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, String data, int position, int size) {
        // Null or empty URLs are skipped, so no load is started for that page.
        if (!StringUtils.isEmpty(data)) {
            // Corner radius is 3 px; images are requested at 946x448 px, with the default cover
            // shown while loading and on failure.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(3)).override(946, 448).error(R.mipmap.strategy_defalut_cover).placeholder(R.mipmap.strategy_defalut_cover);
            Glide.with(context).load(data).apply(options).into(holder.imageView);
        }
    }


    //轮播图的ViewHolder
    class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageHolder(@NonNull View view) {
            super(view);
            // Safe cast only because onCreateHolder always passes an ImageView.
            this.imageView = (ImageView) view;
        }
    }

}
