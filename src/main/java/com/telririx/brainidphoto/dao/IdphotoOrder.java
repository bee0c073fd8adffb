/*
 * Holds one order row and its list of IdphotoOrderInfo items for greenDAO. The relation and the
 * delete, refresh and update shortcuts work only after __setDaoSession has been given a non-null
 * DaoSession; otherwise they throw DaoException. getOrderInfos queries the info DAO by this
 * order's id on first use and caches the list until resetOrderInfos clears it, so rows inserted or
 * changed later are not seen until a reset.
 */
package com.telririx.brainidphoto.dao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class IdphotoOrder {

    private Long id;
    private Long keyId;
    private String no;
    private float total;
    private String express_no;
    private Integer status;
    private Integer express_type;
    private Integer type;
    private Integer stype;
    private Integer comType;
    private Integer isSending;
    private Long createTime;
    private Long cloudUpdateTime;
    private Long cloudId;
    /**
     * Cached related rows; null means not loaded, and both getOrderInfos and resetOrderInfos guard
     * writes to it with this object's monitor.
     */
    private List<IdphotoOrderInfo> orderInfos;
    /** Used to resolve relations. */
    private transient DaoSession daoSession;
    /** Used for active entity operations. */
    private transient IdphotoOrderDao myDao;
    /**
     * keyId is the last parameter, after cloudId, not in field order, so callers must pass values
     * in this parameter order.
     */
    public IdphotoOrder(Long id, String no, float total, String express_no,
            Integer status, Integer express_type, Integer type, Integer stype,
            Integer comType, Integer isSending, Long createTime,
            Long cloudUpdateTime, Long cloudId, Long keyId) {
        this.id = id;
        this.no = no;
        this.total = total;
        this.express_no = express_no;
        this.status = status;
        this.express_type = express_type;
        this.type = type;
        this.stype = stype;
        this.comType = comType;
        this.isSending = isSending;
        this.createTime = createTime;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
        this.keyId = keyId;
    }
    /**
     * Leaves every reference field null and total at 0, with no session attached.
     */
    public IdphotoOrder() {
    }
    public Long getId() {
        return this.id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getNo() {
        return this.no;
    }
    public void setNo(String no) {
        this.no = no;
    }
    public float getTotal() {
        return this.total;
    }
    public void setTotal(float total) {
        this.total = total;
    }
    public String getExpress_no() {
        return this.express_no;
    }
    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }
    public Integer getStatus() {
        return this.status;
    }
    public void setStatus(Integer status) {
        this.status = status;
    }
    public Integer getExpress_type() {
        return this.express_type;
    }
    public void setExpress_type(Integer express_type) {
        this.express_type = express_type;
    }
    public Integer getType() {
        return this.type;
    }
    public void setType(Integer type) {
        this.type = type;
    }
    public Integer getComType() {
        return this.comType;
    }
    public void setComType(Integer comType) {
        this.comType = comType;
    }
    public Integer getIsSending() {
        return this.isSending;
    }
    public void setIsSending(Integer isSending) {
        this.isSending = isSending;
    }
    public Long getCreateTime() {
        return this.createTime;
    }
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    public Long getCloudUpdateTime() {
        return this.cloudUpdateTime;
    }
    public void setCloudUpdateTime(Long cloudUpdateTime) {
        this.cloudUpdateTime = cloudUpdateTime;
    }
    public Long getCloudId() {
        return this.cloudId;
    }
    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }
    public Long getKeyId() {
        return this.keyId;
    }
    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }
    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<IdphotoOrderInfo> getOrderInfos() {
        // The query runs outside the lock, so two threads may both query; the synchronized recheck
        // keeps the first stored list, and each caller then returns that cached list.
        if (orderInfos == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            IdphotoOrderInfoDao targetDao = daoSession.getIdphotoOrderInfoDao();
            // Selects the info rows linked to this order's id.
            List<IdphotoOrderInfo> orderInfosNew = targetDao._queryIdphotoOrder_OrderInfos(id);
            synchronized (this) {
                if (orderInfos == null) {
                    orderInfos = orderInfosNew;
                }
            }
        }
        return orderInfos;
    }
    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetOrderInfos() {
        orderInfos = null;
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is set only by __setDaoSession, so an entity built with a constructor stays
        // detached until a session is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both the session and myDao become null, and the
        // relation and shortcut methods then throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getIdphotoOrderDao() : null;
    }
    public Integer getStype() {
        return this.stype;
    }
    public void setStype(Integer stype) {
        this.stype = stype;
    }

}
