/*
 * Shows a centred XPopup dialog inflated from user_agree_view that asks the user to accept an
 * agreement. onCreate looks up four text views, bolds the title and registers this popup as the
 * click listener of the other three plus the title's siblings. onClick maps each view id to one
 * callback on the single registered OnUserAgreeListener. The popup never dismisses itself here, so
 * the listener has to handle that.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.telririx.brainidphoto.R;

public class UserAgreeView extends CenterPopupView implements View.OnClickListener {
    
    
    private TextView tvTitle;
    private TextView tvProtocol;
    private TextView tvPrivacy;
    private TextView tvAgreeNo, tvAgreement;
    
    /**
     * The only receiver of click events. It may be null, and each call to setOnUserAgreeListener
     * replaces it.
     */
    private OnUserAgreeListener onUserAgreeListener;
    
    public void setOnUserAgreeListener(OnUserAgreeListener onUserAgreeListener) {
        this.onUserAgreeListener = onUserAgreeListener;
    }
    
    public UserAgreeView(Context context) {
        super(context);
    }
    
    @Override
    protected void onCreate() {
        super.onCreate();
        tvTitle = findViewById(R.id.tvTitle);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvAgreement = findViewById(R.id.tvAgreement);
        tvAgreeNo = findViewById(R.id.tvAgreeNo);
        // Draws the title's text in a synthetic bold whatever typeface the layout gives it.
        tvTitle.getPaint().setFakeBoldText(true);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }
    
    @Override
    protected int getImplLayoutId() {
        return R.layout.user_agree_view;
    }
    
    @Override
    public void onClick(View v) {
        // Until a listener is set, clicks on all four views are silently dropped.
        if (onUserAgreeListener == null) {
            return;
        }
        // An id not listed below, including the title's, does nothing.
        switch (v.getId()) {
            case R.id.tvAgreeNo:
                onUserAgreeListener.onAgreeNo();
                break;
            case R.id.tvAgreement:
                onUserAgreeListener.onAgree();
                break;
            case R.id.tvPrivacy:
                onUserAgreeListener.onPrivacy();
                break;
            case R.id.tvProtocol:
                onUserAgreeListener.onProtocol();
                break;
        }
    }
    
    /**
     * Contains one callback per clickable view: accept, decline, protocol and privacy links.
     */
    public interface OnUserAgreeListener {
        void onAgree();
        
        void onAgreeNo();
        
        void onProtocol();
        
        void onPrivacy();
    }
}
