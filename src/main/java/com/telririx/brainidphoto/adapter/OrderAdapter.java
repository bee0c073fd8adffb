/*
 * Renders a list of ID-photo orders as rows, each with a title, status label, order number and
 * total, a thumbnail and the action buttons that fit the order. getView inflates or reuses a row,
 * resets every part that a previous order may have changed, fills it from the order and the photo
 * record looked up through DaoManager, then starts an asynchronous Glide load whose result
 * setIdphoto uses to size the thumbnail and paint its background. Every clickable part carries its
 * row position as a tag, and onClick maps the view id to one OnOrderListener callback. The color
 * list is read once in the constructor and only searched afterwards.
 */
package com.telririx.brainidphoto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;
import com.telririx.brainidphoto.listener.OnOrderListener;
import com.telririx.lib.utils.DisplayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class OrderAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Held by reference, so the caller must call notifyDataSetChanged after changing it.
     */
    private List<IdphotoOrder> listOrders;
    private OnOrderListener onOrderListener;
    /**
     * Photo lookups by cloud id (in getView) and the color list (in the constructor) come from
     * this.
     */
    private DaoManager daoManager;
    /**
     * Background colors loaded once at construction, so colors added later are not found by
     * getColor.
     */
    private List<IdphotoColor> listColors;
    /**
     * Pixel sizes from dp: thumbnail width (90dp), minimum row height (80dp) and the order-info
     * left margin (16dp).
     */
    private int dpW, dpH, dp16;

    public OrderAdapter(Context context, List<IdphotoOrder> list, OnOrderListener onOrderListener) {
        listOrders = list;
        this.onOrderListener = onOrderListener;
        daoManager = DaoManager.getInstance(context);
        listColors = daoManager.getIdphotoColorLists(null);
        dpW = (int) DisplayUtils.dp2px(context, 90);
        dp16 = (int) DisplayUtils.dp2px(context, 16);
        dpH = (int) DisplayUtils.dp2px(context, 80);
    }

    @Override
    public int getCount() {
        return listOrders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the order; callers needing the order must index their
        // own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Holds the row's view lookups, cached on the row through its tag so reused rows skip
        // findViewById.
        OrderItemView orderItemView = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, null);
            orderItemView = new OrderItemView();
            orderItemView.rlOrderIdphoto = convertView.findViewById(R.id.rlOrderIdphoto);
            orderItemView.ivOrderIdphoto = convertView.findViewById(R.id.ivOrderIdphoto);
            orderItemView.tvOrderName = convertView.findViewById(R.id.tvOrderName);
            orderItemView.tvOrderStatus = convertView.findViewById(R.id.tvOrderStatus);
            orderItemView.tvOrderDesc = convertView.findViewById(R.id.tvOrderDesc);
            orderItemView.viewTop = convertView.findViewById(R.id.viewTop);
            orderItemView.rlNoPay = convertView.findViewById(R.id.rlNoPay);
            orderItemView.tvPay = convertView.findViewById(R.id.tvPay);
            orderItemView.tvCancel = convertView.findViewById(R.id.tvCancel);
            orderItemView.tvAddr = convertView.findViewById(R.id.tvAddr);
            orderItemView.rlPayed = convertView.findViewById(R.id.rlPayed);
            orderItemView.tvSeeOrder = convertView.findViewById(R.id.tvSeeOrder);
            orderItemView.tvSave = convertView.findViewById(R.id.tvSave);
            orderItemView.tvSeeExpress = convertView.findViewById(R.id.tvSeeExpress);
            orderItemView.rlOrderContainer = convertView.findViewById(R.id.rlOrderContainer);
            orderItemView.viewBottom = convertView.findViewById(R.id.viewBottom);
            orderItemView.rlOrderInfo = convertView.findViewById(R.id.rlOrderInfo);
            convertView.setTag(orderItemView);
        } else {
            orderItemView = (OrderItemView) convertView.getTag();
        }
        // Rows are recycled, so every part that an earlier order may have shown, hidden, recolored
        // or filled is reset here before this order is bound.
        orderItemView.viewTop.setVisibility(View.GONE);
        orderItemView.rlNoPay.setVisibility(View.GONE);
        orderItemView.rlPayed.setVisibility(View.GONE);
        orderItemView.tvAddr.setVisibility(View.GONE);
        orderItemView.tvSave.setVisibility(View.GONE);
        orderItemView.viewBottom.setVisibility(View.GONE);
        orderItemView.tvSeeExpress.setVisibility(View.GONE);
        orderItemView.tvOrderName.setText("");
        // Cancels any Glide load still pending on this reused ImageView, so an older order's
        // bitmap cannot land on this row later.
        Glide.with(parent.getContext()).clear(orderItemView.ivOrderIdphoto);
        orderItemView.rlOrderIdphoto.setBackgroundResource(R.color.colorBackground);
        orderItemView.tvOrderStatus.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.theme_red));
        // Top spacer only above the first row and bottom spacer only below the last; with one
        // order both show.
        if (position == 0) {
            orderItemView.viewTop.setVisibility(View.VISIBLE);
        }
        if (position == listOrders.size() - 1) {
            orderItemView.viewBottom.setVisibility(View.VISIBLE);
        }

        // Fake bold is drawn by the paint, so it applies to whatever text is set or appended
        // later.
        orderItemView.tvOrderName.getPaint().setFakeBoldText(true);

        final IdphotoOrder idphotoOrder = listOrders.get(position);
        if (idphotoOrder != null) {
            Idphoto idphoto = null;
            // Any exception here leaves the row with whatever text and visibility were already
            // set; image loading and click wiring below still run.
            try {
                // Rounds the total to two decimals, e.g. 9.9 shows as "9.90" and 12.345 as "12.35"
                // when given as the string "12.345".
                BigDecimal bigDecimal = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
                orderItemView.tvOrderDesc.setText("订单号：" + idphotoOrder.getNo() + "\n总价：¥" + bigDecimal.toString());
                // A positive key id means the order refers to a photo spec; otherwise the order is
                // for the original picture and gets the fixed "原图" title.
                if (idphotoOrder.getKeyId() > 0) {
                    idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                    if (idphoto != null && !StringUtils.isEmpty(idphoto.getName())) {
                        orderItemView.tvOrderName.setText(idphoto.getName());
                    }
                } else {
                    orderItemView.tvOrderName.setText("原图");
                }

                // Type 1 (electronic photo) offers saving; type 3 (print) offers address and
                // express tracking. Other types get no suffix and neither button.
                if (idphotoOrder.getType() == 1) {
                    orderItemView.tvOrderName.append("电子照");
                    orderItemView.tvSave.setVisibility(View.VISIBLE);
                } else if (idphotoOrder.getType() == 3) {
                    orderItemView.tvOrderName.append("冲印");
                    orderItemView.tvAddr.setVisibility(View.VISIBLE);
                    orderItemView.tvSeeExpress.setVisibility(View.VISIBLE);
                }

                // Status 1 is paid, 2 cancelled (grey label, paid-style bar, save and express
                // hidden again), and any other value is shown as awaiting payment with pay/cancel
                // buttons.
                if (idphotoOrder.getStatus() == 1) {
                    orderItemView.tvOrderStatus.setText("已付款");
                    orderItemView.rlPayed.setVisibility(View.VISIBLE);

                } else if (idphotoOrder.getStatus() == 2) {
                    orderItemView.tvOrderStatus.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.colorAAA));
                    orderItemView.tvOrderStatus.setText("已取消");
                    orderItemView.rlPayed.setVisibility(View.VISIBLE);
                    orderItemView.tvSave.setVisibility(View.GONE);
                    orderItemView.tvSeeExpress.setVisibility(View.GONE);
                } else {
                    orderItemView.tvOrderStatus.setText("待付款");
                    orderItemView.rlNoPay.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }

            // Final copies so the anonymous Glide target can use them after getView has returned.
            final Idphoto finalIdphoto = idphoto;
            final OrderItemView finalItemView = orderItemView;

            final List<IdphotoOrderInfo> listOrderInfos = idphotoOrder.getOrderInfos();
            if (listOrderInfos != null && listOrderInfos.size() > 0) {
                // Only the first order line is shown; a watermarked image is preferred unless the
                // order is paid or the watermarked file is missing, in which case the plain cut
                // image is used.
                String path = PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
                if (idphotoOrder.getStatus() == 1 || !FileUtils.isFileExist(path)) {
                    path = PathConfig.orderCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
                }
                if (idphotoOrder.getType() == 3) {
                    orderItemView.tvOrderDesc.append("\n版数：" + listOrderInfos.get(0).getNum());
                }
                // If neither file exists the thumbnail stays cleared on the background color set
                // above.
                if (FileUtils.isFileExist(path)) {
                    // Decodes at most 300x600 px; the photo placeholder is used while loading and
                    // on error.
                    RequestOptions requestOptions = new RequestOptions().override(300, 600).error(R.drawable.idphoto_bg).placeholder(R.drawable.idphoto_bg);
                    Glide.with(parent.getContext()).asBitmap().load(path)
                            .apply(requestOptions)
                            .into(new ImageViewTarget<Bitmap>(orderItemView.ivOrderIdphoto) {

                                @Override
                                public void onLoadStarted(@Nullable Drawable placeholder) {
                                    super.onLoadStarted(placeholder);
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                }

                                // Overrides the default so the bitmap is placed through
                                // setIdphoto, which also resizes the row; failure shows the error
                                // drawable through the superclass.
                                @Override
                                protected void setResource(@Nullable Bitmap resource) {
                                    if (resource != null) {
                                        setIdphoto(resource, finalItemView, idphotoOrder, listOrderInfos.get(0), finalIdphoto);
                                    }
                                }
                            });
                }
            }
        }
        orderItemView.rlOrderContainer.setTag(position);
        orderItemView.rlOrderContainer.setOnClickListener(this);
        orderItemView.rlPayed.setTag(position);
        orderItemView.rlPayed.setOnClickListener(this);
        orderItemView.rlNoPay.setTag(position);
        orderItemView.rlPayed.setOnClickListener(this);
        orderItemView.tvAddr.setTag(position);
        orderItemView.tvAddr.setOnClickListener(this);
        orderItemView.tvCancel.setTag(position);
        orderItemView.tvCancel.setOnClickListener(this);
        orderItemView.tvPay.setTag(position);
        orderItemView.tvPay.setOnClickListener(this);
        orderItemView.tvSeeOrder.setTag(position);
        orderItemView.tvSeeOrder.setOnClickListener(this);
        orderItemView.tvSave.setTag(position);
        orderItemView.tvSave.setOnClickListener(this);
        orderItemView.tvSeeExpress.setTag(position);
        orderItemView.tvSeeExpress.setOnClickListener(this);
        return convertView;
    }

    /**
     * Sizes the thumbnail area from an aspect ratio and sets the bitmap and its background color;
     * the container and info panel share height max(scaled height, dpH). Example with dpW=180 and
     * dpH=160 px: a 300x400 bitmap scales to 180x240, so both are 240 px tall; a 400x300 bitmap
     * scales to 135 px, so they are 160 px with the image bottom-aligned inside.
     */
    private void setIdphoto(Bitmap bitmap, OrderItemView orderItemView, IdphotoOrder order, IdphotoOrderInfo info, Idphoto idphoto) {
        if (bitmap == null) {
            return;
        }
        // Original-picture orders size everything from the bitmap itself.
        if (order.getKeyId() == 0) {
            int height = dpW * bitmap.getHeight() / bitmap.getWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpW,
                    height > dpH ? height : dpH
            );
            orderItemView.rlOrderIdphoto.setLayoutParams(params);
            LinearLayout.LayoutParams paramsOrderInfo = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height > dpH ? height : dpH);
            paramsOrderInfo.setMargins(dp16, 0, 0, 0);
            orderItemView.rlOrderInfo.setLayoutParams(paramsOrderInfo);

            RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                    dpW, height
            );
            imageParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            orderItemView.ivOrderIdphoto.setLayoutParams(imageParam);
        } else {
            // Spec orders size the container from the spec's own width and height, while the image
            // keeps the bitmap's ratio, so it may be shorter or taller than its container. Without
            // a photo record the layout is left unchanged.
            if (idphoto != null) {
                int height = dpW * idphoto.getPHeight() / idphoto.getPWidth();
                int bmpHeight = dpW * bitmap.getHeight() / bitmap.getWidth();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        dpW,
                        height > dpH ? height : dpH
                );
                orderItemView.rlOrderIdphoto.setLayoutParams(params);

                LinearLayout.LayoutParams paramsOrderInfo = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        height > dpH ? height : dpH);
                paramsOrderInfo.setMargins(dp16, 0, 0, 0);
                orderItemView.rlOrderInfo.setLayoutParams(paramsOrderInfo);

                RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(
                        dpW, bmpHeight
                );
                imageParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                orderItemView.ivOrderIdphoto.setLayoutParams(imageParam);
            }
        }

        orderItemView.ivOrderIdphoto.setImageBitmap(bitmap);
        if (info != null) {
            // A positive cloud color id picks the stored background color; an id not in the cached
            // list leaves the default background.
            if (info.getCloudColorId() > 0) {
                IdphotoColor idphotoColor = getColor(info.getCloudColorId());
                if (idphotoColor != null) {
                    orderItemView.rlOrderIdphoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
                }
            } else {
                // With no color and stype 2 a fixed light grey is used; otherwise the reset
                // background stays.
                if (order.getStype() == 2) {
                    orderItemView.rlOrderIdphoto.setBackgroundColor(Color.parseColor("#f8f8f8"));
                }
            }
        }
    }

    /**
     * Linear search of the cached colors by cloud id; returns the first match, or null when the
     * list is null, empty or has no match.
     */
    private IdphotoColor getColor(long cloudId) {
        if (listColors == null || listColors.size() == 0) {
            return null;
        }
        int cnt = listColors.size();
        for (int i = 0; i < cnt; i++) {
            if (listColors.get(i).getCloudId() == cloudId) {
                return listColors.get(i);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (onOrderListener == null) {
            return;
        }
        try {
            // Tags hold the row position set in getView; a view without a tag throws and is
            // ignored by the catch below.
            int index = Integer.valueOf(v.getTag().toString());
            switch (v.getId()) {
                // The whole row and the "see order" button both lead to onItemClick; ids with no
                // case, such as the two button bars, do nothing.
                case R.id.rlOrderContainer:
                    onOrderListener.onItemClick(index);
                    break;
                case R.id.tvAddr:
                    onOrderListener.onAlterAddr(index);
                    break;
                case R.id.tvCancel:
                    onOrderListener.onCancelOrder(index);
                    break;
                case R.id.tvPay:
                    onOrderListener.onPayOrder(index);
                    break;
                case R.id.tvSave:
                    onOrderListener.onSavePhoto(index);
                    break;
                case R.id.tvSeeOrder:
                    onOrderListener.onItemClick(index);
                    break;
                case R.id.tvSeeExpress:
                    onOrderListener.onSeeExpress(index);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Per-row view holder stored as the row's tag; fields are filled once when the row is
     * inflated.
     */
    class OrderItemView {
        RelativeLayout rlOrderIdphoto;
        ImageView ivOrderIdphoto;
        TextView tvOrderName;
        TextView tvOrderStatus;
        TextView tvOrderDesc;
        View viewTop;
        RelativeLayout rlNoPay;
        TextView tvPay;
        TextView tvCancel;
        TextView tvAddr;
        RelativeLayout rlPayed;
        TextView tvSeeOrder;
        TextView tvSeeExpress;
        TextView tvSave;
        RelativeLayout rlOrderContainer;
        View viewBottom;
        RelativeLayout rlOrderInfo;
    }
}
