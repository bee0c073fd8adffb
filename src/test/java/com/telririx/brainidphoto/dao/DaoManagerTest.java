/*
 * Checks the rules the app's local database keeps: spec rows are seeded once and survive a
 * restart, an order built from the stub server's reply can be read back by local id and by cloud
 * id and then updated field by field, and orders past a cut-off are deleted with their info rows
 * when the app starts. Every test reaches the database through dao(), which asks DaoManager for
 * its singleton. restart() clears that singleton by reflection and runs the Application's onCreate
 * again, so the next dao() call opens the existing database file afresh. Server replies come
 * through api(), a Retrofit ApiService aimed at the shared SERVER.
 */
package com.telririx.brainidphoto.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.telririx.brainidphoto.AppTestCase;
import com.telririx.lib.api.ApiService;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.OrderBean;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.bean.OrderUpdateInfoBean;
import com.telririx.lib.utils.SharedUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The local database rules the order and spec jobs rest on, on Robolectric's SQLite. */
public class DaoManagerTest extends AppTestCase {

    private DaoManager dao() {
        return DaoManager.getInstance(app());
    }

    /** The app's ApiService against the stub server, with the device's photoId header as BaseActivity sends it. */
    private ApiService api() {
        // The photoId is read once, here, so every request from this client carries the value
        // stored when api() was called, not one saved later.
        String photoId = SharedUtils.getPhotoID(app());
        // The interceptor rebuilds each outgoing request with the header set, then lets the chain
        // carry on with the copy.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("photoId", photoId).build())).build();
        // GsonConverterFactory turns the JSON bodies into the bean types that the ApiService
        // methods declare.
        return new Retrofit.Builder().baseUrl(SERVER.url()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiService.class);
    }

    /** The app starting again: a new process (no DaoManager yet) opens the same database file. */
    private void restart() throws Exception {
        // The string must match DaoManager's static field name; if that field is renamed,
        // getDeclaredField throws NoSuchFieldException and every test that restarts fails.
        Field instance = DaoManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the target, which a static field needs; the second clears the value so
        // that getInstance has to build a new manager.
        instance.set(null, null);
        // After this, the next dao() call sees the same start-up work as a fresh launch; the
        // overtime test relies on that work to delete old orders.
        app().onCreate();
    }

    /**
     * Lets a test write an order as the server's JSON without a network call.
     */
    private OrderBean serverOrder(String json) {
        return new Gson().fromJson(json, OrderBean.class);
    }

    @Test
    public void specsAreLoadedOnFirstOpenOnly() throws Exception {
        // With false and no filter the test expects every spec except the original.
        List<Idphoto> all = dao().getIdphotoLists(false, null);
        assertEquals(9, all.size()); // the 10 specs less the original (cloudId 1)
        assertEquals("一寸", all.get(0).getName());
        // The original is left out of the list above but is still found by its cloud id.
        assertEquals("原图", dao().getIdphotoByCloudID(1).getName());
        assertEquals(Integer.valueOf(8), dao().getIdphotoPrintByCloudID(1).getPNum());
        // With true and a name fragment, the list narrows to five specs and keeps its order, so
        // "一寸" stays first.
        List<Idphoto> common = dao().getIdphotoLists(true, "寸");
        assertEquals(5, common.size());
        assertEquals("一寸", common.get(0).getName());
        assertEquals(Integer.valueOf(413), dao().getIdphotoByCloudID(2).getPHeight());

        // If seeding ran again on the existing file, the rows would double from 9 to 18; the same
        // count shows it did not.
        restart();
        assertEquals(9, dao().getIdphotoLists(false, null).size());
        assertEquals(Integer.valueOf(8), dao().getIdphotoPrintByCloudID(1).getPNum());
    }

    @Test
    public void orderFromServerIsReadBackAndUpdatedByCloudId() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        params.put("keyId", "2");
        params.put("comType", "0");
        params.put("source", "证件照\u2780OP");
        // A stateCode of 0 is the success reply that the rest of the test builds on.
        CreateOrderBean created = api().createOrder("idphoto_one", params).execute().body();
        assertEquals(0, created.getStateCode());
        OrderBean data = created.getData();

        // The second argument is read back as stype at the assertion on getStype.
        IdphotoOrder order = dao().createOrder(data, 2);
        assertNotNull(order.getId());
        IdphotoOrder byId = dao().getIdphotoOrder(order.getId());
        assertEquals(data.getNo(), byId.getNo());
        assertEquals(Integer.valueOf(3), byId.getType());
        assertEquals(Integer.valueOf(2), byId.getStype());
        assertEquals(Long.valueOf(2), byId.getKeyId());
        assertEquals(data.getCreateTime(), byId.getCreateTime());
        // The server's order id, not the local one, is the cloud id, and looking it up must give
        // back the same local row.
        assertEquals(order.getId(), dao().getIdphotoOrderByCloudID(data.getId()).getId());

        // pNum 2 and extendId 3 are read back later as the row's num and cloudColorId.
        CloudOrderInfoBean item = new CloudOrderInfoBean();
        item.setKeyId(2L);
        item.setType(3);
        item.setpNum(2);
        item.setExtendId(3L);
        item.setCoverUrl("https://idphoto-cos.example/a.png");
        params = new HashMap<>();
        params.put("orderId", data.getId() + "");
        // The order lines travel as one JSON array string built by Gson.
        params.put("orderInfoJson", new Gson().toJson(Collections.singletonList(item)));
        params.put("name", "张三");
        params.put("mobile", "13800000000");
        params.put("addr", "广东省广州市&039天河路1号");
        OrderUpdateInfoBean infos = api().updateOrderInfo(params).execute().body();
        assertEquals(0, infos.getStateCode());
        for (OrderInfoBean info : infos.getData()) {
            // Each returned info is stored under the local order id, not the server's.
            dao().addIdphotoOrderInfo(info, order.getId(), "photo1");
        }
        List<IdphotoOrderInfo> rows = dao().getIdphotoOrder(order.getId()).getOrderInfos();
        assertEquals(1, rows.size());
        assertEquals("张三", rows.get(0).getName());
        assertEquals(Integer.valueOf(2), rows.get(0).getNum());
        assertEquals(Long.valueOf(3), rows.get(0).getCloudColorId());
        // The row's cloud id is the server's info id, which is the key updateIdphotoOrderInfo uses
        // next.
        assertEquals(infos.getData().get(0).getId(), rows.get(0).getCloudId());

        dao().updateIdphotoOrderInfo(rows.get(0).getCloudId(), 4, 123L);
        // The comType update below sets the total to 21, so the later write wins over this 16.
        dao().updateOrderTotal(byId, 16f);
        dao().updateIdphotoOrderStatus(data.getId(), 1);
        dao().updateOrderExpress(data.getId(), 2, "ZTO123");
        dao().updateIdphotoOrderComType(data.getId(), 1, 21f);
        dao().updateIdphotoOrderStatus(data.getId() + 100, 2); // another order's id changes nothing
        IdphotoOrder after = dao().getIdphotoOrderByCloudID(data.getId());
        // refresh reloads the entity from the database, because the object handed back may be one
        // cached earlier with stale values.
        after.refresh();
        assertEquals(Integer.valueOf(1), after.getStatus());
        assertEquals(Integer.valueOf(2), after.getExpress_type());
        assertEquals("ZTO123", after.getExpress_no());
        assertEquals(Integer.valueOf(1), after.getComType());
        assertEquals(21f, after.getTotal(), 0.001);
        // resetOrderInfos drops the cached to-many list so the next getOrderInfos queries again;
        // without it, the list read earlier with num 2 would come back.
        after.resetOrderInfos();
        assertEquals(Integer.valueOf(4), after.getOrderInfos().get(0).getNum());
    }

    @Test
    public void overtimeOrdersAreDeletedWithTheirInfosOnStart() throws Exception {
        // Seconds, the same unit the createTime values below use.
        long now = System.currentTimeMillis() / 1000;
        // 100 days old, against 80 days for the next order: the test expects the cut-off to fall
        // between the two ages.
        IdphotoOrder old = dao().createOrder(serverOrder("{\"id\":11,\"no\":\"T1\",\"keyId\":2,\"type\":1,"
                + "\"status\":1,\"comType\":0,\"total\":5.9,\"createTime\":" + (now - 100L * 24 * 3600) + "}"), 0);
        IdphotoOrder recent = dao().createOrder(serverOrder("{\"id\":12,\"no\":\"T2\",\"keyId\":2,\"type\":1,"
                + "\"status\":0,\"comType\":0,\"total\":5.9,\"createTime\":" + (now - 80L * 24 * 3600) + "}"), 0);
        // The old order gets two info rows and the recent one gets one; the name argument is what
        // the count check later reads back.
        dao().addIdphotoOrderInfo(old.getId(), 1, "old", 1, 2L, 1, 21L);
        dao().addIdphotoOrderInfo(old.getId(), 1, "old", 1, 2L, 2, 22L);
        dao().addIdphotoOrderInfo(recent.getId(), 1, "recent", 1, 2L, 1, 23L);

        restart();
        assertNull(dao().getIdphotoOrder(old.getId()));
        assertNull(dao().getIdphotoOrderByCloudID(11));
        assertNotNull(dao().getIdphotoOrderByCloudID(12));
        assertEquals(1, dao().getIdphotoOrderLists().size());
        // A separate helper opens the same file so the count covers every info row in the table,
        // including rows whose order is gone.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app(), "idphoto.db");
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession();
        // One row out of three remains: both of the old order's rows went with it.
        assertEquals(1, session.getIdphotoOrderInfoDao().count());
        assertEquals("recent", session.getIdphotoOrderInfoDao().loadAll().get(0).getIdphotoName());
        // Closes the extra helper so its connection does not stay open on the file.
        helper.close();
    }
}
