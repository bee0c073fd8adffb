/*
 * Maps IdphotoOrderInfo objects to rows of the idphoto_order_info table through greenDAO's
 * AbstractDao. It also serves the to-many relation from IdphotoOrder to its infos. Schema helpers
 * create the table with an index on orderId, bindValues copies the twelve fields into write
 * statements, readEntity and readKey rebuild objects from cursors, and updateKeyAfterInsert stores
 * new row ids. _queryIdphotoOrder_OrderInfos lazily builds one parameterized query on orderId,
 * caches it in a field shared by all callers, and runs a per-thread copy with the given order id.
 */
package com.telririx.brainidphoto.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "idphoto_order_info".
 */
public class IdphotoOrderInfoDao extends AbstractDao<IdphotoOrderInfo, Long> {

    /**
     * Matches the table name written out in the SQL strings below, so a rename has to change both.
     */
    public static final String TABLENAME = "idphoto_order_info";

    /**
     * Properties of entity IdphotoOrderInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 11 equal the column positions and cursor offsets; bind indices are one
         * higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * The property the relation query filters on, backed by the indexed orderId column.
         */
        public final static Property OrderId = new Property(1, Long.class, "orderId", false, "orderId");
        public final static Property IdphotoName = new Property(2, String.class, "idphotoName", false, "idphotoName");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Mobile = new Property(4, String.class, "mobile", false, "mobile");
        public final static Property Addr = new Property(5, String.class, "addr", false, "addr");
        public final static Property CloudColorId = new Property(6, Long.class, "cloudColorId", false, "cloudColorId");
        public final static Property Num = new Property(7, Integer.class, "num", false, "num");
        public final static Property KeyId = new Property(8, Long.class, "keyId", false, "keyId");
        public final static Property Type = new Property(9, Integer.class, "type", false, "type");
        public final static Property CloudUpdateTime = new Property(10, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(11, Long.class, "cloudId", false, "cloudId");
    }

    /**
     * Built on first use by _queryIdphotoOrder_OrderInfos and reused afterwards; its creation is
     * guarded by synchronizing on this DAO.
     */
    private Query<IdphotoOrderInfo> idphotoOrder_OrderInfosQuery;


    public IdphotoOrderInfoDao(DaoConfig config) {
        super(config);
    }
    
    public IdphotoOrderInfoDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; unlike IdphotoOrderDao, this DAO keeps no field
        // for it and has no attachEntity override.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its orderId index are created only if missing,
        // so repeated calls do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column accepts NULL; the orderId index below lets the per-order lookup in
        // _queryIdphotoOrder_OrderInfos avoid scanning the whole table.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_order_info\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"orderId\" INTEGER," + // 1: orderId
                "\"idphotoName\" TEXT," + // 2: idphotoName
                "\"name\" TEXT," + // 3: name
                "\"mobile\" TEXT," + // 4: mobile
                "\"addr\" TEXT," + // 5: addr
                "\"cloudColorId\" INTEGER," + // 6: cloudColorId
                "\"num\" INTEGER," + // 7: num
                "\"keyId\" INTEGER," + // 8: keyId
                "\"type\" INTEGER," + // 9: type
                "\"cloudUpdateTime\" INTEGER," + // 10: cloudUpdateTime
                "\"cloudId\" INTEGER);"); // 11: cloudId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_idphoto_order_info_orderId ON \"idphoto_order_info\"" +
                " (\"orderId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_order_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoOrderInfo entity) {
        // Clearing first resets every parameter to NULL, so null fields become NULL instead of
        // keeping values bound for an earlier entity.
        stmt.clearBindings();
 
        // A null id stays unbound so SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long orderId = entity.getOrderId();
        if (orderId != null) {
            // orderId is column 1, bind index 2; when null it stays unbound and is stored as NULL.
            stmt.bindLong(2, orderId);
        }
 
        String idphotoName = entity.getIdphotoName();
        if (idphotoName != null) {
            stmt.bindString(3, idphotoName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(6, addr);
        }
 
        Long cloudColorId = entity.getCloudColorId();
        if (cloudColorId != null) {
            stmt.bindLong(7, cloudColorId);
        }
 
        Integer num = entity.getNum();
        if (num != null) {
            stmt.bindLong(8, num);
        }
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(9, keyId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }
 
        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(11, cloudUpdateTime);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            // cloudId is the twelfth column, so its bind index is 12.
            stmt.bindLong(12, cloudId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoOrderInfo entity) {
        // Same bindings as the DatabaseStatement overload above, for an Android SQLiteStatement;
        // keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long orderId = entity.getOrderId();
        if (orderId != null) {
            stmt.bindLong(2, orderId);
        }
 
        String idphotoName = entity.getIdphotoName();
        if (idphotoName != null) {
            stmt.bindString(3, idphotoName);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(5, mobile);
        }
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(6, addr);
        }
 
        Long cloudColorId = entity.getCloudColorId();
        if (cloudColorId != null) {
            stmt.bindLong(7, cloudColorId);
        }
 
        Integer num = entity.getNum();
        if (num != null) {
            stmt.bindLong(8, num);
        }
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(9, keyId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(10, type);
        }
 
        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(11, cloudUpdateTime);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(12, cloudId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IdphotoOrderInfo readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position and must match IdphotoOrderInfo's constructor order;
        // for example, at offset 2, orderId comes from column 3 and cloudId from column 13.
        IdphotoOrderInfo entity = new IdphotoOrderInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // orderId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // idphotoName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mobile
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // addr
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // cloudColorId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // num
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // keyId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // type
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // cloudUpdateTime
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // cloudId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IdphotoOrderInfo entity, int offset) {
        // Refreshes an existing object in place, field by field, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIdphotoName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMobile(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAddr(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCloudColorId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setNum(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setKeyId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCloudUpdateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCloudId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IdphotoOrderInfo entity, long rowId) {
        // Stores the row id SQLite assigned, so hasKey on this entity now returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IdphotoOrderInfo entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoOrderInfo entity) {
        // Unlike getKey, this dereferences entity, so the argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated and inserted row ids to be written
        // back into entities.
        return true;
    }
    
    /** Internal query to resolve the "orderInfos" to-many relationship of IdphotoOrder. */
    public List<IdphotoOrderInfo> _queryIdphotoOrder_OrderInfos(Long orderId) {
        // Synchronizing on this ensures only one thread builds and assigns the shared query, even
        // when several call at once.
        synchronized (this) {
            if (idphotoOrder_OrderInfosQuery == null) {
                QueryBuilder<IdphotoOrderInfo> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real orderId is set
                // on each call below.
                queryBuilder.where(Properties.OrderId.eq(null));
                idphotoOrder_OrderInfosQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives the calling thread its own Query instance, so setting its
        // parameter cannot change the value another thread is using.
        Query<IdphotoOrderInfo> query = idphotoOrder_OrderInfosQuery.forCurrentThread();
        // Parameter 0 is the orderId condition added when the query was built.
        query.setParameter(0, orderId);
        // Runs the query and returns every matching info as a list, which is empty when none
        // match.
        return query.list();
    }

}
