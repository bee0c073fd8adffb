/*
 * Exercises MyOrderActivity against the test server. The empty list shows its help note, then an
 * unpaid print order is paid, readdressed and cancelled from its row. A row rebound after its spec
 * is deleted falls back to the order type. Paid orders have their status read back through the
 * details screens and a refresh, then express info is copied and photos saved. Orders come from
 * OrderTestCase's printOrder and ephotoOrder, and rows are reached through row, which populates
 * the ListView first.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.lib.utils.UserContact;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyOrderTest extends OrderTestCase {

    /**
     * The ListView is populated again on each call, so the text reflects the adapter's current
     * data.
     */
    private static String rowText(MyOrderActivity orders, int position, int id) {
        return ((android.widget.TextView) row(orders, position).findViewById(id)).getText().toString();
    }

    @Test
    public void emptyListHelpNoteThenAUsersUnpaidOrderIsPaidReaddressedAndCancelledFromTheList() throws Exception {
        launch();
        login();
        MyOrderActivity orders = start(MyOrderActivity.class);
        assertEquals(View.VISIBLE, orders.findViewById(R.id.emptyView).getVisibility());
        assertTrue(findText(orders.findViewById(R.id.emptyView), "您还没有订单") != null);
        // The title's right image opens a help dialog, and its text is looked for in the dialog's
        // decor view.
        click(orders, R.id.title_right_image);
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "订单有效期限为3个月，付费电子照订单请尽快保存！") != null);

        IdphotoOrder order = order(printOrder());
        // After login, the order number must start with "U".
        assertTrue(order.getNo().startsWith("U"));
        orders = start(MyOrderActivity.class);
        assertEquals(View.GONE, orders.findViewById(R.id.emptyView).getVisibility());
        assertEquals("待付款", rowText(orders, 0, R.id.tvOrderStatus));
        // ¥10.00 is the price of one print sheet of the SPEC_ID spec.
        assertTrue(rowText(orders, 0, R.id.tvOrderDesc).startsWith("订单号：" + order.getNo() + "\n总价：¥10.00"));
        clickRow(orders, 0, R.id.tvPay);
        Intent pay = awaitStarted(OrderPayActivity.class);
        // The pay screen gets the local order id, not the cloud id.
        assertEquals(order.getId().longValue(), pay.getLongExtra("orderId", 0));
        clickRow(orders, 0, R.id.tvAddr); // a user's order: the server keeps the new address, so do the order infos
        AddAddrActivity addr = start(AddAddrActivity.class, awaitStarted(AddAddrActivity.class));
        ((android.widget.TextView) addr.findViewById(R.id.etMobile)).setText("13900139000");
        click(addr, R.id.btnSave);
        assertTrue(waitFor(() -> "地址修改成功".equals(latestToast())));
        // The new mobile must reach the locally stored order info as well as the server.
        assertEquals("13900139000", dao().getIdphotoOrder(order.getId()).getOrderInfos().get(0).getMobile());
        // A raw request to the server's orderUserDetails, sent with the user's token, confirms the
        // server kept the new mobile.
        java.net.URLConnection details = new java.net.URL(SERVER.url() + "orderUserDetails?orderId="
                + order.getCloudId() + "&no=" + order.getNo()).openConnection();
        details.setRequestProperty("token", UserContact.userBean.getToken());
        assertTrue(new String(details.getInputStream().readAllBytes(), "UTF-8").contains("\"mobile\":\"13900139000\""));
        clickRow(orders, 0, R.id.tvCancel);
        // The cancel asks for confirmation first; afterwards the stored status is 2 and the row
        // shows the cancelled label.
        clickText(orders, "确定");
        assertTrue(waitFor(() -> "取消订单成功".equals(latestToast())));
        assertEquals("已取消", rowText(orders, 0, R.id.tvOrderStatus));
        assertEquals(2, (int) dao().getIdphotoOrder(order.getId()).getStatus());
    }

    @Test
    public void aRowBoundAgainToAnOrderWhoseSpecIsGoneShowsJustTheOrderType() throws Exception {
        launch();
        IdphotoOrder order = order(printOrder());
        MyOrderActivity orders = start(MyOrderActivity.class);
        View view = row(orders, 0);
        assertEquals("一寸冲印", rowText(orders, 0, R.id.tvOrderName));
        // Deletes the spec the order's keyId points to, so the row can no longer find its spec
        // name.
        session().getIdphotoDao().delete(dao().getIdphotoByCloudID(order.getKeyId()));
        android.widget.ListView list = orders.findViewById(R.id.lvOrder);
        // Rebinding with the old view as convertView must drop the spec prefix: "一寸冲印" becomes
        // "冲印".
        list.getAdapter().getView(0, view, list);
        assertEquals("冲印", ((android.widget.TextView) view.findViewById(R.id.tvOrderName)).getText().toString());
    }

    @Test
    public void paidOrdersShowAfterPullThenExpressIsCopiedAndPhotosSaved() throws Exception {
        launch();
        IdphotoOrder print = order(printOrder());
        IdphotoOrder photo = order(ephotoOrder(false));
        // Both orders are paid and the print order shipped on the server only; the local status
        // stays unpaid until it is read back.
        SERVER.markPaid(print.getNo());
        SERVER.ship(print.getNo(), 1, "SF123");
        SERVER.markPaid(photo.getNo());
        MyOrderActivity orders = start(MyOrderActivity.class);
        // The later photo order is row 0 and the print order row 1; the print row still shows
        // unpaid here.
        assertEquals("待付款", rowText(orders, 1, R.id.tvOrderStatus));

        clickRow(orders, 1, R.id.rlOrderContainer); // the details read the status back from the server
        start(OrderPrintDetailsActivity.class, awaitStarted(OrderPrintDetailsActivity.class));
        assertTrue(waitFor(() -> dao().getIdphotoOrder(print.getId()).getStatus() == 1));
        clickRow(orders, 0, R.id.rlOrderContainer);
        start(OrderPhotoDetailsActivity.class, awaitStarted(OrderPhotoDetailsActivity.class));
        assertTrue(waitFor(() -> dao().getIdphotoOrder(photo.getId()).getStatus() == 1));
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) orders.findViewById(R.id.swipeRefresh)).setRefreshing(true);
        orders.onRefresh();
        run(1000);
        assertEquals("已付款", rowText(orders, 0, R.id.tvOrderStatus));
        assertEquals("已付款", rowText(orders, 1, R.id.tvOrderStatus));

        clickRow(orders, 1, R.id.tvSeeExpress);
        clickText(orders, "复制");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the carrier name and tracking number given to ship(..., 1, "SF123").
        assertEquals("顺丰速运:SF123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Granting storage up front lets the save option write straight away, without a permission
        // request.
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        clickRow(orders, 0, R.id.tvSave);
        clickText(orders, "保存到相册");
        // Waits until the order's folder under picturePath exists; list() returns null while it is
        // missing.
        assertTrue(waitFor(() -> new java.io.File(com.telririx.brainidphoto.config.PathConfig.picturePath
                + photo.getNo()).list() != null));
    }
}
