/*
 * In-app web page viewer that reads an optional "title" and a "url" from the launching intent,
 * configures the WebView and loads the url. A progress bar follows loading: it is shown when a
 * page starts, updated with the load progress and hidden when the page finishes. When no title was
 * passed, the page's own title becomes the screen title. Links to the chat service's contact page
 * are intercepted: the number after "uin=" replaces the default contact, and the chat app is
 * opened if installed, otherwise a toast reports it missing.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.brainidphoto.R;
import com.telririx.lib.utils.ValidateUtils;

/**
 * 网页浏览  WebBrowseActivity
 */
public class WebBrowseActivity extends IdphotoBaseActivity {

    private ProgressBar pbCash;   //加载进度条
    private WebView webBrowse;

    private String title;   //标题
    private String url;     //跳转地址

    /**
     * Contact number used when an intercepted link has no "uin=" part; each intercepted link that
     * has one overwrites it.
     */
    private String onlineQQ = "123456789"; //默认客服QQ

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_web_browse);
    }

    @Override
    public void initViews() {
        super.initViews();
        webBrowse = findViewById(R.id.webBrowse);
        pbCash = findViewById(R.id.pbCash);
    }

    @Override
    public void initDatas() {
        title = getIntent().getStringExtra("title"); //标题
        url = getIntent().getStringExtra("url");     //地址
        // An empty title leaves the screen title to onReceivedTitle.
        if (!StringUtils.isEmpty(title)){
            setTitle(title);
        }
        //webView参数设置
        setWebViewParams();

        // With an empty url nothing is loaded, though the settings above are still applied.
        if (!StringUtils.isEmpty(url)){
            webBrowse.loadUrl(url);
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

    //设置webView参数
    private void setWebViewParams(){
        WebSettings webSettings = webBrowse.getSettings();
        webSettings.setJavaScriptEnabled(true); //让JavaScript可用
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath()); //设置webView的页面支持缓存页面功能
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  //加载方式
        webSettings.setDatabaseEnabled(true); //启用数据库存储
        webSettings.setDomStorageEnabled(true);  //应用可以有一个本地缓存的能力
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView大小
        webSettings.setLoadWithOverviewMode(true);  //使用每一页的概览模式(缩放)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webSettings.setAllowFileAccess(true);   //获取文件的权限
        }
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //webViewClient
        webBrowse.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) { //当一个页面加载完毕时调用
                super.onPageFinished(view, url);
                pbCash.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) { //开始页面地址加载调用
                super.onPageStarted(view, url, favicon);
                pbCash.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {  //浏览器内跳转客服
                if (!StringUtils.isEmpty(request.getUrl().toString())){
                    try {
                        // Only links starting with the chat service's contact address are handled
                        // here; all other links fall through to the default handling below.
                        if (request.getUrl().toString().startsWith("http://wpa.qq.com")){
                            int index = request.getUrl().toString().indexOf("uin=");
                            if (index > -1){
                                // The substring starts 4 characters past the match, skipping
                                // "uin=" itself. For example, "...?uin=12345" gives "12345".
                                onlineQQ = request.getUrl().toString().substring(index + 4);
                            }
                            //前往QQ
                            if (ValidateUtils.isQQClientAvailable(WebBrowseActivity.this)){
                                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } else {
                                ToastUtils.show(WebBrowseActivity.this, "未安装QQ");
                            }
                            // Returning true stops the WebView from loading the link itself,
                            // whether or not the chat app was opened.
                            return true;
                        }
                    } catch (Exception e){
                    }
                }

                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        //webChromeClient
        webBrowse.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                pbCash.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles are used only when the intent gave no title, so a passed title is
                // never replaced.
                if (StringUtils.isEmpty(WebBrowseActivity.this.title)){
                    //标题设置
                    if (!StringUtils.isEmpty(title)){
                        setTitle(title);
                    }
                }
            }
        });
    }

}
