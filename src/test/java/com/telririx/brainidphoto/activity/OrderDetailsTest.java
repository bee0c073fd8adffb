/*
 * Follows the photo and print order details screens. While an order is unpaid, the
 * multi-background option and the count button change the price, and the new total is written to
 * the stored order before payment opens. Once the server marks the photo order paid, the button
 * becomes save: it asks for storage permission, saves three images and shares them through a
 * chooser. The print order changes its address through AddAddrActivity, reloads it on resume, and
 * is cancelled.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.IdphotoOrder;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class OrderDetailsTest extends OrderTestCase {

    @Test
    public void photoOrderDetailsSwitchToMultiBackgroundThenSaveAndShareOncePaid() throws Exception {
        launch();
        final IdphotoOrder order = order(ephotoOrder(false));
        MyOrderActivity orders = start(MyOrderActivity.class);
        clickRow(orders, 0, R.id.rlOrderContainer);
        Intent detailsIntent = awaitStarted(OrderPhotoDetailsActivity.class);
        OrderPhotoDetailsActivity details = start(OrderPhotoDetailsActivity.class, detailsIntent);
        assertEquals(order.getNo(), text(details, R.id.tvOrderNo));
        // ¥9.90 is the SPEC_ID spec's price; the multi-background option raises it to ¥14.90.
        assertEquals("¥9.90", text(details, R.id.tvSubtotal));
        assertEquals("去支付", text(details, R.id.tvPayAndSave));

        click(details, R.id.ivSelectMultiBg);
        assertEquals("¥14.90", text(details, R.id.tvSubtotal));
        click(details, R.id.tvPayAndSave);
        Intent pay = awaitStarted(OrderPayActivity.class);
        assertEquals(4, pay.getIntExtra("type", 0));
        IdphotoOrder updated = dao().getIdphotoOrder(order.getId());
        // ComType 1 and the 14.9 total are stored before OrderPayActivity opens.
        assertEquals(1, (int) updated.getComType());
        assertEquals(14.9f, updated.getTotal(), 0.001f);
        click(details, R.id.title_back);
        assertTrue(details.isFinishing());
        // Going back finishes the screen and starts nothing.
        assertNull(nextStarted());

        SERVER.markPaid(order.getNo());
        // The screen is reopened from the same intent; it reads the status from the server and
        // stores 1.
        details = start(OrderPhotoDetailsActivity.class, detailsIntent);
        assertTrue(waitFor(() -> dao().getIdphotoOrder(order.getId()).getStatus() == 1));
        assertEquals("保存证照", text(details, R.id.tvPayAndSave));
        // The reset means any dialog after the click would be new; none appears, and a permission
        // request is made instead.
        ShadowDialog.reset();
        click(details, R.id.tvPayAndSave);
        assertNull(ShadowDialog.getLatestDialog());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(storage[0], shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(storage);
        // 10001 is the request code passed back with both permissions granted, as the system would
        // do. idle then runs the main-thread work so the save options appear.
        details.onRequestPermissionsResult(10001, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(details, "保存到相册");
        assertTrue(waitFor(() -> new File(PathConfig.picturePath + order.getNo()).list() != null
                && new File(PathConfig.picturePath + order.getNo()).list().length == 3));
        assertTrue(waitFor(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存提醒") != null));

        // Closes the save reminder, then opens the options again to share.
        clickText(details, "确定");
        click(details, R.id.tvPayAndSave);
        clickText(details, "分享给好友");
        Intent[] share = new Intent[1];
        // A one-element array lets the lambda keep the intent; polling continues until a chooser
        // intent is started.
        assertTrue(waitFor(() -> (share[0] = nextStarted()) != null && Intent.ACTION_CHOOSER.equals(share[0].getAction())));
        // The chooser wraps the real share intent in EXTRA_INTENT, and that intent holds the Uri
        // list in EXTRA_STREAM.
        java.util.ArrayList<android.net.Uri> shared = share[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(3, shared.size());
        assertEquals("content", shared.get(0).getScheme()); // through the app's provider, readable by the other app
        // Decoding through the content resolver proves the Uri resolves to a real image.
        assertTrue(android.graphics.BitmapFactory.decodeStream(app().getContentResolver().openInputStream(shared.get(0))) != null);
    }

    @Test
    public void printOrderDetailsChangeTheCountAndTheAddressThenCancel() throws Exception {
        launch();
        IdphotoOrder order = order(printOrder());
        // 10 is the total for one sheet.
        assertEquals(10f, order.getTotal(), 0.001f);
        MyOrderActivity orders = start(MyOrderActivity.class);
        clickRow(orders, 0, R.id.rlOrderContainer);
        // The controller is kept so the screen can be paused and resumed after the address
        // changes.
        ActivityController<OrderPrintDetailsActivity> controller =
                build(OrderPrintDetailsActivity.class, awaitStarted(OrderPrintDetailsActivity.class));
        OrderPrintDetailsActivity details = controller.get();
        assertEquals("张三  13800138000", text(details, R.id.tvNameAndMobile));
        assertEquals("北京市北京市东城区 长安街1号", text(details, R.id.tvDetailsAddr));

        click(details, R.id.ibtnPlus);
        // Two sheets total ¥16 rather than ¥20, so the second sheet adds ¥6.
        assertEquals("¥16.00", text(details, R.id.tvTotal));
        click(details, R.id.tvPay);
        assertEquals(4, awaitStarted(OrderPayActivity.class).getIntExtra("type", 0));
        order = dao().getIdphotoOrder(order.getId());
        assertEquals(16f, order.getTotal(), 0.001f);
        assertEquals(2, (int) order.getOrderInfos().get(0).getNum());

        click(details, R.id.tvAlterAddr);
        Intent addrIntent = awaitStarted(AddAddrActivity.class);
        // The address screen gets the order's cloud id, unlike the pay screen, which gets the
        // local id.
        assertEquals(order.getCloudId().longValue(), addrIntent.getLongExtra("orderId", 0));
        AddAddrActivity addr = start(AddAddrActivity.class, addrIntent);
        assertEquals("长安街1号", text(addr, R.id.etAddrDetails));
        ((android.widget.TextView) addr.findViewById(R.id.etMobile)).setText("13900139000");
        click(addr, R.id.btnSave);
        assertTrue(waitFor(() -> "地址修改成功".equals(latestToast())));
        // Pause and resume make the screen reload the stored address, which now shows the new
        // mobile.
        controller.pause().resume();
        assertEquals("张三  13900139000", text(details, R.id.tvNameAndMobile));

        click(details, R.id.tvCancelOrder);
        clickText(details, "确定");
        assertTrue(waitFor(() -> "取消订单成功".equals(latestToast())));
        assertEquals(2, (int) dao().getIdphotoOrder(order.getId()).getStatus());
        // After cancelling, the pay button offers to resubmit.
        assertEquals("重新提交", text(details, R.id.tvPay));
        click(details, R.id.title_back);
        assertTrue(details.isFinishing());
        assertNull(nextStarted());
    }
}
