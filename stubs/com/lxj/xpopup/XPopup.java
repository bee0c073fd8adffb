// Stand-in for the XPopup library's entry point (stubs/): a builder for custom popups and a confirm popup built in code.
package com.lxj.xpopup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class XPopup {
    private static int primaryColor = Color.parseColor("#121212");

    /** Colour of the confirm button's text. */
    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public static class Builder {
        private final Context context;
        private boolean backPressed = true, touchOutside = true, autoDismiss = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean dismiss) {
            backPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            touchOutside = dismiss;
            return this;
        }

        public Builder autoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.dismissOnBackPressed = backPressed;
            popupView.dismissOnTouchOutside = touchOutside;
            return popupView;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, confirmListener, false);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener, boolean isHideCancel) {
            return asConfirm(title, content, null, null, confirmListener, null, isHideCancel);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                                       OnConfirmListener confirmListener, OnCancelListener cancelListener, boolean isHideCancel) {
            return asCustom(new ConfirmPopupView(context, title, content, cancelText, confirmText,
                    confirmListener, cancelListener, isHideCancel, autoDismiss));
        }
    }

    /** Title, content, then a row with the cancel and confirm buttons. */
    private static class ConfirmPopupView extends CenterPopupView {

        ConfirmPopupView(Context context, CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                         OnConfirmListener confirmListener, OnCancelListener cancelListener, boolean isHideCancel, boolean autoDismiss) {
            super(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundColor(Color.WHITE);
            box.setPadding(pad, pad, pad, pad / 2);
            box.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
            if (!TextUtils.isEmpty(title)) {
                box.addView(text(title, 18, Color.BLACK, pad));
            }
            box.addView(text(content, 15, Color.DKGRAY, pad));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            if (!isHideCancel) {
                TextView cancel = text(cancelText == null ? "取消" : cancelText, 16, Color.GRAY, pad);
                cancel.setOnClickListener(v -> {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                    dismiss();
                });
                buttons.addView(cancel);
            }
            TextView confirm = text(confirmText == null ? "确定" : confirmText, 16, primaryColor, pad);
            confirm.setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                if (autoDismiss) {
                    dismiss();
                }
            });
            buttons.addView(confirm);
            box.addView(buttons);
            addView(box);
        }

        private TextView text(CharSequence text, int sp, int color, int pad) {
            TextView tv = new TextView(getContext());
            tv.setText(text);
            tv.setTextSize(sp);
            tv.setTextColor(color);
            tv.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
            return tv;
        }
    }
}
