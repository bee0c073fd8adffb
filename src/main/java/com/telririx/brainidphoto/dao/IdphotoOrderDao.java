/*
 * Maps IdphotoOrder objects to rows of the idphoto_order table with greenDAO. Static helpers
 * manage the schema, bindValues copies fields into write statements, readEntity and readKey
 * rebuild objects from cursors, and updateKeyAfterInsert stores new row ids. Fourteen columns
 * share one order, so Properties ordinals 0 to 13, bind indices 1 to 14 and cursor offsets 0 to 13
 * must change together. Unlike the nullable columns, total sits in a NOT NULL column and is bound
 * and read without a null check. When built with a DaoSession, the DAO keeps it and hands it to
 * each entity passed to attachEntity.
 */
package com.telririx.brainidphoto.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "idphoto_order".
 */
public class IdphotoOrderDao extends AbstractDao<IdphotoOrder, Long> {

    /**
     * Matches the table name written out in the SQL strings below, so a rename has to change both.
     */
    public static final String TABLENAME = "idphoto_order";

    /**
     * Properties of entity IdphotoOrder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals equal column positions and cursor offsets; bind indices are one higher.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property No = new Property(1, String.class, "no", false, "no");
        /**
         * Declared with primitive float, unlike the boxed types of every other property here,
         * matching the NOT NULL total column.
         */
        public final static Property Total = new Property(2, float.class, "total", false, "total");
        public final static Property Express_no = new Property(3, String.class, "express_no", false, "express_no");
        public final static Property Status = new Property(4, Integer.class, "status", false, "status");
        public final static Property Express_type = new Property(5, Integer.class, "express_type", false, "express_type");
        public final static Property Type = new Property(6, Integer.class, "type", false, "type");
        public final static Property Stype = new Property(7, Integer.class, "stype", false, "stype");
        public final static Property ComType = new Property(8, Integer.class, "comType", false, "comType");
        public final static Property IsSending = new Property(9, Integer.class, "isSending", false, "isSending");
        public final static Property CreateTime = new Property(10, Long.class, "createTime", false, "createTime");
        public final static Property CloudUpdateTime = new Property(11, Long.class, "cloudUpdateTime", false, "cloudUpdateTime");
        public final static Property CloudId = new Property(12, Long.class, "cloudId", false, "cloudId");
        /**
         * Last ordinal, 13: bound at index 14 and read at offset + 13.
         */
        public final static Property KeyId = new Property(13, Long.class, "keyId", false, "keyId");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity then hands null to entities.
     */
    private DaoSession daoSession;


    public IdphotoOrderDao(DaoConfig config) {
        super(config);
    }
    
    public IdphotoOrderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and its cloudId index are created only if missing,
        // so repeated calls do not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only total is declared NOT NULL; every other column accepts NULL, matching the null
        // checks in bindValues and readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_order\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"no\" TEXT," + // 1: no
                "\"total\" REAL NOT NULL ," + // 2: total
                "\"express_no\" TEXT," + // 3: express_no
                "\"status\" INTEGER," + // 4: status
                "\"express_type\" INTEGER," + // 5: express_type
                "\"type\" INTEGER," + // 6: type
                "\"stype\" INTEGER," + // 7: stype
                "\"comType\" INTEGER," + // 8: comType
                "\"isSending\" INTEGER," + // 9: isSending
                "\"createTime\" INTEGER," + // 10: createTime
                "\"cloudUpdateTime\" INTEGER," + // 11: cloudUpdateTime
                "\"cloudId\" INTEGER," + // 12: cloudId
                "\"keyId\" INTEGER);"); // 13: keyId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_idphoto_order_cloudId ON \"idphoto_order\"" +
                " (\"cloudId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_order\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoOrder entity) {
        // Clearing first resets every parameter to NULL, so null fields become NULL instead of
        // keeping values bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String no = entity.getNo();
        if (no != null) {
            stmt.bindString(2, no);
        }
        // total is bound unconditionally, so the NOT NULL column at bind index 3 always receives a
        // value.
        stmt.bindDouble(3, entity.getTotal());
 
        String express_no = entity.getExpress_no();
        if (express_no != null) {
            stmt.bindString(4, express_no);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Integer fields are bound with bindLong, since SQLite INTEGER holds 64-bit values; a
            // null field stays unbound and is stored as NULL.
            stmt.bindLong(5, status);
        }
 
        Integer express_type = entity.getExpress_type();
        if (express_type != null) {
            stmt.bindLong(6, express_type);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        Integer stype = entity.getStype();
        if (stype != null) {
            stmt.bindLong(8, stype);
        }
 
        Integer comType = entity.getComType();
        if (comType != null) {
            stmt.bindLong(9, comType);
        }
 
        Integer isSending = entity.getIsSending();
        if (isSending != null) {
            stmt.bindLong(10, isSending);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }
 
        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(12, cloudUpdateTime);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(13, cloudId);
        }
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            // keyId is the fourteenth column, so its bind index is 14.
            stmt.bindLong(14, keyId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoOrder entity) {
        // Same bindings as the DatabaseStatement overload above, for an Android SQLiteStatement;
        // keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String no = entity.getNo();
        if (no != null) {
            stmt.bindString(2, no);
        }
        // No null check here either; total is always bound at index 3.
        stmt.bindDouble(3, entity.getTotal());
 
        String express_no = entity.getExpress_no();
        if (express_no != null) {
            stmt.bindString(4, express_no);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        Integer express_type = entity.getExpress_type();
        if (express_type != null) {
            stmt.bindLong(6, express_type);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(7, type);
        }
 
        Integer stype = entity.getStype();
        if (stype != null) {
            stmt.bindLong(8, stype);
        }
 
        Integer comType = entity.getComType();
        if (comType != null) {
            stmt.bindLong(9, comType);
        }
 
        Integer isSending = entity.getIsSending();
        if (isSending != null) {
            stmt.bindLong(10, isSending);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(11, createTime);
        }
 
        Long cloudUpdateTime = entity.getCloudUpdateTime();
        if (cloudUpdateTime != null) {
            stmt.bindLong(12, cloudUpdateTime);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(13, cloudId);
        }
 
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(14, keyId);
        }
    }

    /**
     * Hook for each entity the base DAO attaches; after the base handling runs, the entity
     * receives this DAO's session so it can reach related data such as its order infos.
     */
    @Override
    protected final void attachEntity(IdphotoOrder entity) {
        super.attachEntity(entity);
        // Passes the stored session, which is null if the one-argument constructor built this DAO.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IdphotoOrder readEntity(Cursor cursor, int offset) {
        // total at offset + 2 is read with getFloat and no isNull check, relying on the NOT NULL
        // column; every other column maps NULL to Java null. For example, at offset 0, keyId comes
        // from column 13.
        IdphotoOrder entity = new IdphotoOrder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // no
            cursor.getFloat(offset + 2), // total
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // express_no
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // express_type
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // stype
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // comType
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // isSending
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // createTime
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // cloudUpdateTime
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // cloudId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // keyId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IdphotoOrder entity, int offset) {
        // Refreshes an existing object in place, field by field, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // As in the constructor path, total is read without an isNull check.
        entity.setTotal(cursor.getFloat(offset + 2));
        entity.setExpress_no(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setExpress_type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setStype(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setComType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsSending(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setCloudUpdateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setCloudId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setKeyId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IdphotoOrder entity, long rowId) {
        // Stores the row id SQLite assigned, so hasKey on this entity now returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IdphotoOrder entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoOrder entity) {
        // Unlike getKey, this dereferences entity, so the argument must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows existing rows to be updated and inserted row ids to be written
        // back into entities.
        return true;
    }
    
}
