/*
 * Shows a bottom popup with four text links: two open further reading, one accepts and one
 * declines. Views are looked up and bound once the popup content is initialised, and every tap is
 * forwarded to the single OnAgreeListener the caller set.
 */
package com.telririx.brainidphoto.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lxj.xpopup.core.BottomPopupView;
import com.telririx.brainidphoto.R;

public class AgreementView extends BottomPopupView implements View.OnClickListener {
    private TextView tvAgreement, tvPolicies, tvAgreeYes, tvAgreeNo;

    public interface OnAgreeListener {
        void onSeeAgreement();

        void onSeePolicies();

        void onAgreeYes();

        void onAgreeNo();
    }

    public void setOnAgreeListener(OnAgreeListener onAgreeListener) {
        this.onAgreeListener = onAgreeListener;
    }

    /**
     * Stays null until setOnAgreeListener is called; while it is null, taps are ignored and never
     * dismiss the popup.
     */
    private OnAgreeListener onAgreeListener;

    public AgreementView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        // Views must be found before listeners are attached, because setListener dereferences each
        // field.
        assignViews();
        setListener();
    }

    private void setListener() {
        tvAgreement.setOnClickListener(this);
        tvPolicies.setOnClickListener(this);
        tvAgreeYes.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    private void assignViews() {
        tvAgreement = findViewById(R.id.tvAgreement);
        tvPolicies = findViewById(R.id.tvPolicies);
        tvAgreeYes = findViewById(R.id.tvAgreeYes);
        tvAgreeNo = findViewById(R.id.tvAgreeNo);
    }

    @Override
    public void onClick(View v) {
        if (onAgreeListener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvAgreement:
                onAgreeListener.onSeeAgreement();
                break;
            case R.id.tvPolicies:
                onAgreeListener.onSeePolicies();
                break;
            case R.id.tvAgreeYes:
                onAgreeListener.onAgreeYes();
                // Only accepting closes the popup here; declining and the two reading links leave
                // it open, so closing on decline is left to the listener.
                dismiss();
                break;
            case R.id.tvAgreeNo:
                onAgreeListener.onAgreeNo();
                break;
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.agreementview;
    }
}
