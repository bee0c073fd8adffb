/*
 * Single access point to the local greenDAO database idphoto.db, with synchronous helpers for
 * orders, their photo infos, photo specs, background colours and express companies. getInstance
 * builds one shared instance from the application context. Its constructor opens the database and
 * seeds the spec and print tables from the idphoto.json asset when they are empty. Rows from the
 * server are matched by cloudId, while IdphotoOrderInfo rows point to orders by local id, so every
 * change to an order's infos ends with resetOrderInfos to drop that order's cached list.
 */
package com.telririx.brainidphoto.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.ColorBean;
import com.telririx.lib.bean.ExpressBean;
import com.telririx.lib.bean.OrderBean;
import com.telririx.lib.bean.OrderInfoBean;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地数据库管理（greenDAO，同步调用）
 */
public class DaoManager {

    private static final String DB_NAME = "idphoto.db";
    private static final String SPEC_FILE = "idphoto.json";// 证件照规格及冲印版式
    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls share one
     * session.
     */
    private static DaoManager instance;
    private DaoSession daoSession;

    private DaoManager(Context context) {
        // DevOpenHelper drops and recreates every table when the schema version rises, so local
        // rows do not survive such an upgrade.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        // Seeding finishes before getInstance stores the instance, so callers see the spec tables
        // filled whenever the asset loaded.
        initSpecData(context);
    }

    public static synchronized DaoManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept because the singleton outlives any activity; later
            // calls ignore their context argument.
            instance = new DaoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 规格表为空时从 assets 载入证件照规格及冲印版式
     */
    private void initSpecData(Context context) {
        IdphotoDao idphotoDao = daoSession.getIdphotoDao();
        IdphotoPrintDao printDao = daoSession.getIdphotoPrintDao();
        // The asset is read only when at least one of the two tables is empty; each table is then
        // filled separately, so a table that already has rows is not duplicated.
        if (idphotoDao.count() > 0 && printDao.count() > 0) {
            return;
        }
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(SPEC_FILE), "UTF-8")) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Gson gson = new Gson();
            if (idphotoDao.count() == 0) {
                List<Idphoto> idphotos = gson.fromJson(json.get("idphotos"), new TypeToken<List<Idphoto>>() {
                }.getType());
                idphotoDao.insertInTx(idphotos);
            }
            if (printDao.count() == 0) {
                List<IdphotoPrint> prints = gson.fromJson(json.get("prints"), new TypeToken<List<IdphotoPrint>>() {
                }.getType());
                printDao.insertInTx(prints);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*------------------------------ 订单 ------------------------------*/

    /**
     * 删除超过3个月的订单及其照片信息（createTime 单位秒）
     */
    public void delOvertimeOrder() {
        Calendar calendar = Calendar.getInstance();
        // Example: when called on 31 May, Calendar clamps the date to the last day of February;
        // dividing by 1000 turns the cutoff into seconds to match createTime.
        calendar.add(Calendar.MONTH, -3);
        List<IdphotoOrder> orders = daoSession.getIdphotoOrderDao().queryBuilder()
                .where(IdphotoOrderDao.Properties.CreateTime.lt(calendar.getTimeInMillis() / 1000)).list();
        // Infos are removed while the orders still exist, so resetOrderInfos can still load each
        // order; the orders then go in one transaction.
        for (IdphotoOrder order : orders) {
            deleteIdphotoOrderInfo(order.getId());
        }
        daoSession.getIdphotoOrderDao().deleteInTx(orders);
    }

    public IdphotoOrder getIdphotoOrder(long id) {
        return daoSession.getIdphotoOrderDao().load(id);
    }

    public IdphotoOrder getIdphotoOrderByCloudID(long cloudId) {
        return daoSession.getIdphotoOrderDao().queryBuilder()
                .where(IdphotoOrderDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
    }

    /**
     * 全部订单，新的在前
     */
    public List<IdphotoOrder> getIdphotoOrderLists() {
        return daoSession.getIdphotoOrderDao().queryBuilder()
                .orderDesc(IdphotoOrderDao.Properties.CreateTime, IdphotoOrderDao.Properties.Id).list();
    }

    /**
     * 保存云端创建的订单
     *
     * @param type 制作流程（0 规格 1 裁切 2 抠图 3 换底），存入 stype；云端订单类型存入 type
     */
    public IdphotoOrder createOrder(OrderBean data, int type) {
        // createTime is in seconds; when the server sends none, the current time is used, and the
        // same value is passed for both time arguments.
        Long createTime = data.getCreateTime() != null ? data.getCreateTime() : System.currentTimeMillis() / 1000;
        IdphotoOrder order = new IdphotoOrder(null, data.getNo(), data.getTotal(), data.getExpress_no(),
                data.getStatus(), data.getExpress_type(), data.getType(), type, data.getComType(), 0,
                createTime, createTime, data.getId(), data.getKeyId());
        // The local id is null, so SQLite assigns it on insert and greenDAO writes it back into
        // order before it is returned.
        daoSession.getIdphotoOrderDao().insert(order);
        return order;
    }

    public IdphotoOrder updateOrderTotal(IdphotoOrder order, float total) {
        order.setTotal(total);
        daoSession.getIdphotoOrderDao().update(order);
        return order;
    }

    public void updateIdphotoOrderStatus(Long cloudId, int status) {
        // Looked up by server id; when no local order matches, nothing is written.
        IdphotoOrder order = getIdphotoOrderByCloudID(cloudId);
        if (order != null) {
            order.setStatus(status);
            daoSession.getIdphotoOrderDao().update(order);
        }
    }

    public void updateOrderExpress(Long cloudId, Integer expressType, String expressNo) {
        IdphotoOrder order = getIdphotoOrderByCloudID(cloudId);
        if (order != null) {
            order.setExpress_type(expressType);
            order.setExpress_no(expressNo);
            daoSession.getIdphotoOrderDao().update(order);
        }
    }

    public void updateIdphotoOrderComType(Long cloudId, int comType, float total) {
        IdphotoOrder order = getIdphotoOrderByCloudID(cloudId);
        if (order != null) {
            order.setComType(comType);
            order.setTotal(total);
            daoSession.getIdphotoOrderDao().update(order);
        }
    }

    public void deleteOrder(Long id) {
        // Only the order row is removed; its photo infos stay unless deleteIdphotoOrderInfo is
        // also called, as delOvertimeOrder does.
        daoSession.getIdphotoOrderDao().deleteByKey(id);
    }

    /*------------------------------ 订单照片信息 ------------------------------*/

    /**
     * 删除订单（本地ID）的全部照片信息
     */
    public void deleteIdphotoOrderInfo(Long orderId) {
        IdphotoOrderInfoDao infoDao = daoSession.getIdphotoOrderInfoDao();
        // The generated to-many query returns the infos whose orderId equals this local order id.
        infoDao.deleteInTx(infoDao._queryIdphotoOrder_OrderInfos(orderId));
        resetOrderInfos(orderId);
    }

    /**
     * 保存云端返回的冲印照片信息
     */
    public void addIdphotoOrderInfo(OrderInfoBean bean, Long orderId, String idphotoName) {
        IdphotoOrderInfo info = new IdphotoOrderInfo(null, orderId, idphotoName, bean.getName(), bean.getMobile(),
                bean.getAddr(), bean.getExtendId() != null ? bean.getExtendId() : 0L, bean.getpNum(),
                bean.getKeyId(), bean.getType(), bean.getUpdateTime(), bean.getId());
        daoSession.getIdphotoOrderInfoDao().insert(info);
        resetOrderInfos(orderId);
    }

    /**
     * 保存电子照订单的照片信息
     */
    public void addIdphotoOrderInfo(Long orderId, int num, String idphotoName, Integer type, Long keyId, long cloudColorId, Long cloudId) {
        // Electronic orders have no receiver name, mobile, address or server update time, so those
        // stay null.
        IdphotoOrderInfo info = new IdphotoOrderInfo(null, orderId, idphotoName, null, null, null,
                cloudColorId, num, keyId, type, null, cloudId);
        daoSession.getIdphotoOrderInfoDao().insert(info);
        resetOrderInfos(orderId);
    }

    /**
     * 更新订单（本地ID）的收货信息
     */
    public void updateIdphotoOrderInfo(Long orderId, String name, String mobile, String addr) {
        IdphotoOrderInfoDao infoDao = daoSession.getIdphotoOrderInfoDao();
        List<IdphotoOrderInfo> infos = infoDao._queryIdphotoOrder_OrderInfos(orderId);
        for (IdphotoOrderInfo info : infos) {
            info.setName(name);
            info.setMobile(mobile);
            info.setAddr(addr);
        }
        // All infos of the order are written in one transaction; an order without infos changes
        // nothing.
        infoDao.updateInTx(infos);
    }

    /**
     * 按云端照片信息ID更新冲印版数
     */
    public void updateIdphotoOrderInfo(Long cloudId, int num, Long updateTime) {
        IdphotoOrderInfo info = daoSession.getIdphotoOrderInfoDao().queryBuilder()
                .where(IdphotoOrderInfoDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
        if (info != null) {
            info.setNum(num);
            info.setCloudUpdateTime(updateTime);
            daoSession.getIdphotoOrderInfoDao().update(info);
        }
    }

    private void resetOrderInfos(Long orderId) {
        // A null id or a missing order skips the reset; otherwise the order's cached info list is
        // cleared, so its next read queries the table again.
        IdphotoOrder order = orderId != null ? daoSession.getIdphotoOrderDao().load(orderId) : null;
        if (order != null) {
            order.resetOrderInfos();
        }
    }

    /*------------------------------ 规格 ------------------------------*/

    public Idphoto getIdphoto(long id) {
        return daoSession.getIdphotoDao().load(id);
    }

    public Idphoto getIdphotoByCloudID(long cloudId) {
        return daoSession.getIdphotoDao().queryBuilder()
                .where(IdphotoDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
    }

    /**
     * 规格列表（不含原图 cloudId 1）
     *
     * @param isCommon true 常用规格，按推荐时间排序；false 全部
     * @param name     名称关键字，null 不过滤
     */
    public List<Idphoto> getIdphotoLists(boolean isCommon, String name) {
        QueryBuilder<Idphoto> builder = daoSession.getIdphotoDao().queryBuilder()
                .where(IdphotoDao.Properties.CloudId.notEq(1));
        if (name != null) {
            // Example: name "passport" becomes LIKE '%passport%'; a % or _ inside name acts as an
            // SQL wildcard.
            builder.where(IdphotoDao.Properties.Name.like("%" + name + "%"));
        }
        if (isCommon) {
            // Only specs with recommendTime above 0 count as common, and a null recommendTime
            // fails the comparison too; the most recently recommended come first.
            builder.where(IdphotoDao.Properties.RecommendTime.gt(0)).orderDesc(IdphotoDao.Properties.RecommendTime);
        } else {
            builder.orderAsc(IdphotoDao.Properties.Id);
        }
        return builder.list();
    }

    public IdphotoPrint getIdphotoPrintByCloudID(int cloudId) {
        return daoSession.getIdphotoPrintDao().queryBuilder()
                .where(IdphotoPrintDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
    }

    /*------------------------------ 背景色 ------------------------------*/

    public IdphotoColor getIdphotoColor(long id) {
        return daoSession.getIdphotoColorDao().load(id);
    }

    public IdphotoColor getIdphotoColorByCloudID(long cloudId) {
        return daoSession.getIdphotoColorDao().queryBuilder()
                .where(IdphotoColorDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
    }

    /**
     * 按云端ID顺序返回颜色
     */
    public List<IdphotoColor> getIdphotoColorByCloudIDs(List<String> cloudIds) {
        List<IdphotoColor> colors = new ArrayList<>();
        for (String cloudId : cloudIds) {
            // Each id is trimmed and parsed, so " 3" works. An unknown id is skipped while the
            // rest keep their order, and a non-numeric id throws NumberFormatException.
            IdphotoColor color = getIdphotoColorByCloudID(Long.parseLong(cloudId.trim()));
            if (color != null) {
                colors.add(color);
            }
        }
        return colors;
    }

    /**
     * 全部颜色
     *
     * @param val 颜色值，null 不过滤
     */
    public List<IdphotoColor> getIdphotoColorLists(String val) {
        QueryBuilder<IdphotoColor> builder = daoSession.getIdphotoColorDao().queryBuilder();
        if (val != null) {
            // Exact match on the colour value; results are sorted by cloud id ascending either
            // way.
            builder.where(IdphotoColorDao.Properties.Val.eq(val));
        }
        return builder.orderAsc(IdphotoColorDao.Properties.CloudId).list();
    }

    /**
     * 保存云端颜色（按云端ID新增或更新）
     */
    public void setIdphotoColorData(List<ColorBean> data) {
        for (ColorBean bean : data) {
            // Each item is looked up by cloud id and inserted or updated on its own, outside a
            // transaction; stored colours missing from data are left untouched.
            IdphotoColor color = getIdphotoColorByCloudID(bean.getId());
            if (color == null) {
                daoSession.getIdphotoColorDao().insert(new IdphotoColor(null, bean.getVal(), bean.getId()));
            } else {
                color.setVal(bean.getVal());
                daoSession.getIdphotoColorDao().update(color);
            }
        }
    }

    /*------------------------------ 快递 ------------------------------*/

    public List<Express> getExpresses() {
        return daoSession.getExpressDao().loadAll();
    }

    /**
     * 保存云端快递公司（按云端ID新增或更新）
     */
    public void addExpressData(List<ExpressBean> data) {
        for (ExpressBean bean : data) {
            Express express = getExpressByCloudID(bean.getId());
            if (express == null) {
                // Same insert-or-update by cloud id as setIdphotoColorData; the Integer server id
                // is widened to the Long cloudId column.
                daoSession.getExpressDao().insert(new Express(null, bean.getName(), bean.getId().longValue()));
            } else {
                express.setName(bean.getName());
                daoSession.getExpressDao().update(express);
            }
        }
    }

    public Express getExpressByCloudID(Integer cloudId) {
        return daoSession.getExpressDao().queryBuilder()
                .where(ExpressDao.Properties.CloudId.eq(cloudId)).limit(1).unique();
    }
}
