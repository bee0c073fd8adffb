/*
 * Follows an electronic photo from the save-and-print screen into an order. The save tap opens the
 * save screen, the multi-background option raises the price, and saving stores an order through
 * the DAO and opens payment. Cancelling from the order details then marks the order cancelled. It
 * also checks that sheets written for the tap are not rewritten by the screen's automatic
 * generation. Finally, a missing photo or print spec must close the loading dialog without
 * starting anything.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class EphotoOrderTest extends OrderTestCase {

    @Test
    public void electronicOrderWithMultiBackgroundIsCreatedAndOpensPayment() throws Exception {
        launch();
        IdphotoSavePrintActivity savePrint = savePrint("ephoto");
        click(savePrint, R.id.llSave);
        Intent saveIntent = awaitStarted(IdphotoSaveActivity.class);
        IdphotoSaveActivity save = start(IdphotoSaveActivity.class, saveIntent);
        assertEquals("一寸", text(save, R.id.tvIdphotoName));
        assertEquals("¥9.9", text(save, R.id.tvTotal));
        assertEquals("3种底色", text(save, R.id.tvMultiBgTitle));

        click(save, R.id.tvMultiSee);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        click(save, R.id.ivSelectMultiBg);
        // 9.9 plus 5.00 for the multi-background option gives 14.90, shown with two decimals.
        assertEquals("¥14.90", text(save, R.id.tvTotal));
        click(save, R.id.tvSave);
        Intent pay = awaitStarted(OrderPayActivity.class);
        assertTrue(save.isFinishing());

        IdphotoOrder order = order(pay);
        // Signed out, the number starts with "T"; the signed-in test below gets "U".
        assertTrue(order.getNo().startsWith("T"));
        assertEquals(1, (int) order.getType());
        assertEquals(0, (int) order.getStype());
        assertEquals(1, (int) order.getComType());
        assertEquals(0, (int) order.getStatus());
        assertEquals(2L, (long) order.getKeyId());
        // Compared with a tolerance because the total is a float.
        assertEquals(14.9f, order.getTotal(), 0.001f);
        IdphotoOrderInfo info = order.getOrderInfos().get(0);
        assertEquals("ephoto", info.getIdphotoName());
        assertEquals(2L, (long) info.getCloudColorId());

        OrderPayActivity payScreen = start(OrderPayActivity.class, pay);
        assertEquals("14.90", text(payScreen, R.id.tvTotal));
    }

    @Test
    public void sheetsWrittenForTheSaveTapAreNotWrittenAgainByTheAutomaticRun() throws Exception {
        launch();
        IdphotoSavePrintActivity savePrint = savePrint("tapped");
        // Read by reflection so the test can queue its own tasks on the generation executor.
        ExecutorService generate = ReflectionHelpers.getField(savePrint, "generateExecutor");
        click(savePrint, R.id.llSave);
        generate.submit(() -> null).get(); // the tap's sheets are written, before the automatic run's delay
        awaitStarted(IdphotoSaveActivity.class);
        File sheet = new File(PathConfig.mattingInchPath + "tapped.png");
        // Backdating to 1000 ms makes any rewrite show as a changed time. setLastModified returns
        // false when the time cannot be set, hence the assertion.
        assertTrue(sheet.setLastModified(1000));
        // Advances the looper clock 3 s, past the automatic run's delay, before waiting on the
        // executor again.
        run(3000);
        generate.submit(() -> null).get();
        assertEquals(1000, sheet.lastModified());
    }

    @Test
    public void saveWithNoPhotoOrNoPrintSheetClosesTheLoading() throws Exception {
        launch();
        IdphotoSavePrintActivity noPhoto = start(IdphotoSavePrintActivity.class, new Intent(app(), IdphotoSavePrintActivity.class)
                .putExtra("id", SPEC_ID).putExtra("idphotoName", "missing"));
        click(noPhoto, R.id.llSave);
        // With the name "missing", the dialog is already down without the looper running.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Deleting every print spec leaves no sheet to write for the second save.
        session().getIdphotoPrintDao().deleteAll();
        IdphotoSavePrintActivity noSheet = savePrint("nosheet");
        click(noSheet, R.id.llSave);
        // On this path the dialog closes only after the looper runs, and no screen is started.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNull(nextStarted());
    }

    @Test
    public void loggedInUserOrderWithoutMultiIsAUOrderThatCancelsOnTheServer() throws Exception {
        launch();
        login();
        // false leaves out the multi-background option, which is why the total stays at 9.9 and
        // comType is 0.
        Intent pay = ephotoOrder(false);
        IdphotoOrder order = order(pay);
        assertTrue(order.getNo().startsWith("U"));
        assertEquals(0, (int) order.getComType());
        assertEquals(9.9f, order.getTotal(), 0.001f);

        OrderPayActivity payScreen = start(OrderPayActivity.class, pay);
        click(payScreen, R.id.title_back);
        Intent details = awaitStarted(OrderPhotoDetailsActivity.class);
        // -1 as the default makes a missing extra fail.
        assertEquals(0, details.getIntExtra("type", -1));
        OrderPhotoDetailsActivity screen = start(OrderPhotoDetailsActivity.class, details);
        assertEquals(order.getNo(), text(screen, R.id.tvOrderNo));
        click(screen, R.id.tvCancelOrder);
        clickText(screen, "确定");
        assertTrue(waitFor(() -> "取消订单成功".equals(latestToast())));
        // The status goes from 0 at creation to 2 once the cancel succeeds, and the action button
        // then offers resubmission.
        assertEquals(2, (int) dao().getIdphotoOrder(order.getId()).getStatus());
        assertEquals("重新提交", text(screen, R.id.tvPayAndSave));
    }
}
