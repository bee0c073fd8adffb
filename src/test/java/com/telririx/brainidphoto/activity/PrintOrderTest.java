/*
 * Drives a print order from the save-and-print screen. It covers the quantity buttons and price
 * labels, the empty-address check and address entry, then submission, which creates an order,
 * stores the sheet under the upload path and opens payment. The second test shows that when the
 * upload fails or cannot start, the order is deleted again, no screen starts and the latest dialog
 * is no longer showing.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.Gson;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.bean.TencentCloudBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class PrintOrderTest extends OrderTestCase {

    /**
     * Goes through the save-and-print screen's print button, so the print screen gets the intent
     * the app builds. A controller is returned so the test can pause and resume the screen later.
     */
    private ActivityController<IdphotoPrintActivity> printScreen(String name) throws Exception {
        IdphotoSavePrintActivity savePrint = savePrint(name);
        click(savePrint, R.id.llPrint);
        return build(IdphotoPrintActivity.class, awaitStarted(IdphotoPrintActivity.class));
    }

    /**
     * The expected upload location is the files dir, then cos, the bucket, the package name,
     * today's date and inch, then the name with .png.
     */
    private File uploaded(String name) {
        return new File(app().getFilesDir(), "cos/" + TencentConfig.tencentCloudBean.getCloundBucket() + "/"
                + app().getPackageName() + "/" + DateUtils.today() + "/inch/" + name + ".png");
    }

    @Test
    public void printOrderAsksForAnAddressThenUploadsTheSheetAndOpensPayment() throws Exception {
        launch();
        ActivityController<IdphotoPrintActivity> controller = printScreen("print");
        IdphotoPrintActivity print = controller.get();
        assertEquals("冲印版数（8张/版）:", text(print, R.id.tvIdphotoType));
        assertEquals("¥10.0", text(print, R.id.tvTotal));
        // Reducing at one sheet stays at one.
        click(print, R.id.ibtnReduce);
        assertEquals("1", text(print, R.id.tvTypeNum));
        click(print, R.id.ibtnPlus);
        // Two sheets show ¥16.00 with ¥4.00 off, and three show ¥21.00. The order below records
        // the two-sheet total of 16.
        assertEquals("¥16.00", text(print, R.id.tvTotal));
        assertEquals("已优惠¥4.00", text(print, R.id.tvPreTotal));
        click(print, R.id.ibtnPlus);
        assertEquals("¥21.00", text(print, R.id.tvTotal));
        click(print, R.id.ibtnReduce);
        assertEquals("2", text(print, R.id.tvTypeNum));

        click(print, R.id.tvSubmitPrint);
        assertEquals("收货地址不能为空", latestToast());
        click(print, R.id.rlAddAddr);
        AddAddrActivity addr = start(AddAddrActivity.class, awaitStarted(AddAddrActivity.class));
        fillAddress(addr, "13800138000");
        click(addr, R.id.btnSave);
        assertTrue(waitFor(addr::isFinishing));
        // Pausing and resuming makes the print screen show the address the address screen saved.
        controller.pause().resume();
        assertEquals("张三  13800138000", text(print, R.id.tvNameAndMobile));
        assertEquals("广东省广州市越秀区 天河路1号", text(print, R.id.tvDetailsAddr));

        click(print, R.id.tvSubmitPrint);
        IdphotoOrder order = order(awaitStarted(OrderPayActivity.class));
        assertTrue(order.getNo().startsWith("T"));
        assertEquals(3, (int) order.getType());
        assertEquals(16f, order.getTotal(), 0.001f);
        IdphotoOrderInfo info = order.getOrderInfos().get(0);
        assertEquals(2, (int) info.getNum());
        assertEquals("张三", info.getName());
        // The area and the street are stored joined by the literal &039.
        assertEquals("广东省广州市越秀区&039天河路1号", info.getAddr());
        assertEquals(2L, (long) info.getCloudColorId());
        assertTrue(info.getCloudId() > 0);
        assertTrue(uploaded("print").isFile());
    }

    @Test
    public void failedUploadRemovesTheOrderAgain() throws Exception {
        launch();
        TakeAddrBean addr = new TakeAddrBean();
        addr.setName("张三");
        addr.setMobile("13800138000");
        addr.setArea("北京市北京市东城区");
        addr.setAddr("长安街1号");
        SharedUtils.setTakeAddr(app(), new Gson().toJson(addr));
        IdphotoPrintActivity print = printScreen("fail").get();
        // mkdirs puts a directory where the upload's file must go.
        assertTrue(uploaded("fail").mkdirs()); // the bucket cannot take the file

        click(print, R.id.tvSubmitPrint);
        // After run(3000) covers the attempt, no screen has started, the order list is empty again
        // and the latest dialog is closed.
        run(3000);
        assertNull(nextStarted());
        assertTrue(dao().getIdphotoOrderLists().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // cloud settings without their secrets, then none kept: the upload cannot start, and the order goes the same way
        for (TencentCloudBean cloud : new TencentCloudBean[]{new TencentCloudBean(), null}) {
            // Both an empty bean and null are set globally, and the stored cloud settings are
            // cleared too.
            TencentConfig.tencentCloudBean = cloud;
            SharedUtils.setTencentCloud(app(), null);
            click(print, R.id.tvSubmitPrint);
            run(3000);
            assertNull(nextStarted());
            assertTrue(dao().getIdphotoOrderLists().isEmpty());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
