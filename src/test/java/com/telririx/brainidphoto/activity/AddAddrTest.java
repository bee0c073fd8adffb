/*
 * Checks the address form. The city list is fetched from the stub server into SharedUtils, and the
 * save button refuses incomplete input one field at a time. A signed-out user's take address is
 * kept as JSON in SharedUtils, while a signed-in user's goes to the server. An "orderId" extra
 * turns the form into a change of that order's recipient.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.telririx.brainidphoto.R;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import android.content.Intent;
import android.widget.TextView;

import com.telririx.brainidphoto.dao.IdphotoOrder;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class AddAddrTest extends OrderTestCase {

    /**
     * Taps save and expects the given toast with the screen still open.
     */
    private void refused(AddAddrActivity addr, String toast) {
        click(addr, R.id.btnSave);
        assertEquals(toast, latestToast());
        assertFalse(addr.isFinishing());
    }

    @Test
    public void citiesComeFromTheServerEmptyFieldsAndAWrongMobileAreRefusedThenTheTakeAddressIsSaved() {
        launch();
        AddAddrActivity addr = start(AddAddrActivity.class);
        assertTrue(waitFor(() -> SharedUtils.getCityData(app()) != null));
        assertEquals(3, UserContact.listProvinces.size());

        // The checks run in a fixed order: name, mobile, city, detail, then mobile format. Each
        // step therefore fills just enough to reach the next message.
        refused(addr, "请输入收件人姓名");
        ((TextView) addr.findViewById(R.id.etName)).setText("李四");
        refused(addr, "请输入收件人手机");
        ((TextView) addr.findViewById(R.id.etMobile)).setText("1380013");
        refused(addr, "请选择城市地址");
        // The seven-digit mobile passes the emptiness check. The detail field is then emptied
        // after filling, so the detail message comes before the format one.
        fillAddress(addr, "1380013");
        assertEquals("广东省广州市越秀区", text(addr, R.id.tvCity));
        ((TextView) addr.findViewById(R.id.etAddrDetails)).setText("");
        refused(addr, "请输入详细地址");
        ((TextView) addr.findViewById(R.id.etAddrDetails)).setText("天河路1号");
        // Only now, with every field filled, is "1380013" refused for its format.
        refused(addr, "手机号格式错误");

        ((TextView) addr.findViewById(R.id.etMobile)).setText("13800138000");
        click(addr, R.id.btnSave);
        // The save toast appears only after the looper runs, hence the wait.
        assertTrue(waitFor(() -> "地址保存成功".equals(latestToast())));
        assertTrue(addr.isFinishing());
        TakeAddrBean saved = new Gson().fromJson(SharedUtils.getTakeAddr(app()), TakeAddrBean.class);
        assertEquals("广东省广州市越秀区", saved.getArea());
        assertEquals("13800138000", saved.getMobile());

        login(); // a user's take address is kept on the server under the user
        AddAddrActivity user = start(AddAddrActivity.class);
        ((TextView) user.findViewById(R.id.etMobile)).setText("13900139000");
        click(user, R.id.btnSave);
        assertTrue(waitFor(() -> "地址保存成功".equals(latestToast()) && user.isFinishing()));
        // The stub server's private maps are read by reflection. A token maps to a session number,
        // and the address is kept under "U" plus that number, for example "U7" for session 7.
        Map<String, Long> sessions = ReflectionHelpers.getField(SERVER, "sessions");
        Map<String, ?> kept = ReflectionHelpers.getField(SERVER, "takeAddrs");
        Object stored = kept.get("U" + sessions.get(UserContact.userBean.getToken()));
        assertEquals("13900139000", ReflectionHelpers.getField(stored, "mobile"));
    }

    @Test
    public void aTakeAddressOrAnOrderWithoutAStoredRecipientIsSaved() throws Exception {
        launch();
        // A stored take address holding only a name.
        SharedUtils.setTakeAddr(app(), "{\"name\":\"张三\"}");
        AddAddrActivity addr = start(AddAddrActivity.class);
        fillAddress(addr, "13800138000");
        click(addr, R.id.btnSave);
        assertTrue(waitFor(() -> "地址保存成功".equals(latestToast()) && addr.isFinishing()));

        IdphotoOrder order = order(printOrder());
        // Three nulls go into the order's info, so the form opens on an order without a stored
        // recipient.
        dao().updateIdphotoOrderInfo(order.getId(), null, null, null);
        AddAddrActivity orderAddr = start(AddAddrActivity.class,
                new Intent(app(), AddAddrActivity.class).putExtra("orderId", order.getCloudId()));
        fillAddress(orderAddr, "13800138000");
        click(orderAddr, R.id.btnSave);
        assertTrue(waitFor(() -> "地址修改成功".equals(latestToast()) && orderAddr.isFinishing()));
        // The expected name is the one stored as take address at the start of this test.
        assertEquals("张三", dao().getIdphotoOrder(order.getId()).getOrderInfos().get(0).getName());
    }
}
