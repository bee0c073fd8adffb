/*
 * Shows a payment web page from the url and title extras and hands off to an installed payment app
 * when the page navigates to one of the two app URL schemes. Opening an app sets isOpenApp, so the
 * next ResumeDatas call, after returning from that app, closes the screen through onBack; the back
 * key takes the same path. Every exit through onBack reports RESULT_OK with code 1, leaving the
 * order screen to check whether payment went through.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.brainidphoto.R;

/**
 * 网页支付  WebPayActivity
 */
public class WebPayActivity extends IdphotoBaseActivity {

    private WebView webPay;
    /**
     * 是否已跳转微信或支付宝
     */
    private boolean isOpenApp = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_pay);
    }

    @Override
    public void initViews() {
        super.initViews();
        webPay = findViewById(R.id.webPay);
    }

    @Override
    public void initDatas() {
        setTitle(getIntent().getStringExtra("title"));
        WebSettings webSettings = webPay.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webPay.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Returning true for these schemes keeps the WebView from trying to load them
                // itself, even when no app could open them.
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        isOpenApp = true;
                    } catch (Exception e) {
                        ToastUtils.show(WebPayActivity.this, url.startsWith("weixin://") ? "未安装微信" : "未安装支付宝");
                    }
                    return true;
                }
                // Other URLs keep the default handling and load inside the WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        String url = getIntent().getStringExtra("url");
        // Without a url extra the WebView stays blank.
        if (!StringUtils.isEmpty(url)) {
            webPay.loadUrl(url);
        }
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void ResumeDatas() {
        if (isOpenApp) {
            onBack();
        }
    }

    /**
     * 返回时让订单支付页确认支付结果
     */
    @Override
    public void onBack() {
        setResult(RESULT_OK, new Intent().putExtra("code", 1));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits a held back key to a single onBack call.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
