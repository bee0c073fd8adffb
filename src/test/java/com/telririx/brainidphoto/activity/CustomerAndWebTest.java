/*
 * Covers the customer-service screen and the web page screen. The QQ number shown comes from the
 * stub server. Tapping it, or a QQ chat link inside a page, opens an mqqwpa chat intent only when
 * QQ is installed; otherwise it shows a toast and starts nothing. The page screen's title follows
 * the page unless the intent supplies one.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.telririx.brainidphoto.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

public class CustomerAndWebTest extends JobsTestCase {

    /**
     * A minimal request for shouldOverrideUrlLoading: a main-frame GET with a gesture, no redirect
     * and no headers, where only the URL varies.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static String title(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void customerServiceShowsTheServersQqAndOpensTheChat() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.tvCustomer).performClick();
        CustomerActivity customer = start(CustomerActivity.class, awaitStarted(CustomerActivity.class));
        TextView qq = customer.findViewById(R.id.tvCustomer);
        // The number arrives only while the looper runs; the assertion after the wait reports a
        // mismatch with both texts.
        waitFor(() -> qq.getText().toString().equals("客服QQ：800012345"));
        assertEquals("客服QQ：800012345", qq.getText().toString());
        qq.performClick();
        assertEquals("未安装QQ", latestToast());
        // Without QQ nothing is queued, so the later nextStarted sees only the chat intent.
        assertNull(nextStarted());
        install(QQ);
        qq.performClick();
        Intent chat = nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The uin in the chat URI is the number shown on the screen.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", chat.getDataString());
    }

    @Test
    public void webPageLoadsTheUrlWithItsTitleOrThePagesTitle() {
        StartActivity start = start(StartActivity.class);
        // The start screen shows a dialog on launch; its agreement link starts the web page
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgreement).performClick();
        Intent intent = awaitStarted(WebBrowseActivity.class);
        WebBrowseActivity page = start(WebBrowseActivity.class, intent);
        WebView web = page.findViewById(R.id.webBrowse);
        assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // Calling the chrome client directly plays the part of the page reporting its title; with
        // no title extra, that title becomes the screen title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "用户服务协议");
        assertEquals("用户服务协议", title(page));

        page = start(WebBrowseActivity.class, new Intent(app(), WebBrowseActivity.class)
                .putExtra("url", SERVER.url() + "payStatus?no=1").putExtra("title", "支付结果"));
        web = page.findViewById(R.id.webBrowse);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "别的标题");
        // A "title" extra wins over whatever title the page reports.
        assertEquals("支付结果", title(page));
    }

    @Test
    public void qqChatLinkOpensQqWhenInstalledElseSaysSo() {
        WebBrowseActivity page = start(WebBrowseActivity.class, new Intent(app(), WebBrowseActivity.class)
                .putExtra("url", SERVER.url() + "payStatus?no=1"));
        WebView web = page.findViewById(R.id.webBrowse);
        String link = "http://wpa.qq.com/msgrd?v=3&uin=700070007";
        // True in both cases means the WebView never loads the wpa.qq.com link itself; the uin
        // 700070007 is carried into the chat URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));
        assertEquals("未安装QQ", latestToast());
        assertNull(nextStarted());
        install(QQ);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=700070007", nextStarted().getDataString());
    }
}
