/*
 * Pays orders through OrderPayActivity and WebPayActivity. payAndReturn opens the web page,
 * optionally marks the order paid on the test server, backs out, hands the page's result to the
 * pay screen and clicks an answer in its popup. The test runs an unpaid return, which gives a
 * failure message and then a retry with the ali pay way. It then pays through WeChat once that
 * package is installed, which opens the photo details with three photos. Finally a paid print
 * order's original is copied into the local cos folder.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;

import org.junit.Test;

import java.io.File;

public class PaymentTest extends OrderTestCase {

    /** Opens the web payment, comes back from it as the user does, and answers the popup. */
    private Intent payAndReturn(OrderPayActivity pay, String answer, String paidNo) {
        click(pay, R.id.btnOrder);
        Intent webIntent = awaitStarted(WebPayActivity.class);
        WebPayActivity web = start(WebPayActivity.class, webIntent);
        if (paidNo != null) {
            assertTrue(SERVER.markPaid(paidNo)); // the user pays on the page
        }
        click(web, R.id.title_back);
        // Gives the pay screen the web page's result code and intent, as the system would on
        // return.
        shadowOf(pay).receiveResult(webIntent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        // Lets the popup appear before its answer is clicked.
        run(300);
        clickText(pay, answer);
        return webIntent;
    }

    @Test
    public void unpaidOrderFailsAndPaysAgainThenPaidOrdersGeneratePhotosOrUploadTheOriginalAndOpenDetails() throws Exception {
        launch();
        Intent payIntent = ephotoOrder(true);
        IdphotoOrder order = order(payIntent);
        OrderPayActivity pay = start(OrderPayActivity.class, payIntent);

        click(pay, R.id.rlWxpay);
        // Without WeChat installed the click only shows a message, and the web pay that follows
        // uses payWay=ali.
        assertEquals("未安装微信", latestToast());
        // Answering that payment is done while the server still has the order unpaid must give the
        // failure message.
        Intent web = payAndReturn(pay, "支付已完成", null);
        assertTrue(web.getStringExtra("url").startsWith(SERVER.url() + "pay?payWay=ali&no=" + order.getNo()));
        assertTrue(waitFor(() -> "支付失败，请重新支付".equals(latestToast())));

        payAndReturn(pay, "重新支付", null);
        assertTrue(awaitStarted(WebPayActivity.class).getStringExtra("url").contains("payWay=ali"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // A bare PackageInfo with no signature is enough for the pay screen to find WeChat.
        shadowOf(app().getPackageManager()).installPackage(wechat);
        click(pay, R.id.rlWxpay);
        web = payAndReturn(pay, "支付已完成", order.getNo());
        // With WeChat installed, the page URL starts with the stored WeChat pay URL plus a payUrl
        // parameter.
        assertTrue(web.getStringExtra("url").startsWith(SharedUtils.getWxPayUrl(app()) + "?payUrl="));
        assertTrue(waitFor(() -> "支付成功".equals(latestToast())));
        Intent details = awaitStarted(OrderPhotoDetailsActivity.class);
        assertEquals(order.getId().longValue(), details.getLongExtra("id", 0));
        assertEquals(1, (int) dao().getIdphotoOrder(order.getId()).getStatus());
        // the photo and the two other backgrounds of the multi-background option
        File[] photos = new File(PathConfig.orderPhotoPath + order.getNo()).listFiles();
        // Three photos because the order was made with the multi-background option
        // (ephotoOrder(true)).
        assertEquals(3, photos.length);

        // a paid print order uploads its original to the bucket, then its details open
        payIntent = printOrder();
        IdphotoOrder print = order(payIntent);
        String name = print.getOrderInfos().get(0).getIdphotoName();
        payAndReturn(start(OrderPayActivity.class, payIntent), "支付已完成", print.getNo());
        assertTrue(waitFor(() -> "支付成功".equals(latestToast())));
        assertEquals(print.getId().longValue(), awaitStarted(OrderPrintDetailsActivity.class).getLongExtra("id", 0));
        // The upload lands under the files dir as cos/bucket/package/today/origil/name.png, and
        // must be the same size as the local original.
        File uploaded = new File(app().getFilesDir(), "cos/" + TencentConfig.tencentCloudBean.getCloundBucket() + "/"
                + app().getPackageName() + "/" + DateUtils.today() + "/origil/" + name + ".png");
        assertTrue(uploaded.isFile());
        assertEquals(new File(PathConfig.orderOriginalPath + name + ".png").length(), uploaded.length());
    }
}
