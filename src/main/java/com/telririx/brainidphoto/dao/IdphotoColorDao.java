/*
 * Maps IdphotoColor objects to rows of the idphoto_color table for greenDAO's AbstractDao. The
 * static createTable and dropTable manage the schema, and bindValues copies entity fields into
 * write statements. readEntity and readKey turn cursor rows back into objects, and
 * updateKeyAfterInsert writes the new row id into the entity. All of these share one column order
 * (id, val, cloudId), so Properties ordinals, 1-based bind indices and cursor offsets must change
 * together or values land in the wrong columns.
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
 * DAO for table "idphoto_color".
 */
public class IdphotoColorDao extends AbstractDao<IdphotoColor, Long> {

    /**
     * Matches the table name written out in the SQL strings below, so a rename has to change both.
     */
    public static final String TABLENAME = "idphoto_color";

    /**
     * Properties of entity IdphotoColor.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key; each ordinal equals the column's position in
         * createTable and its cursor offset, and is one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Val = new Property(1, String.class, "val", false, "val");
        public final static Property CloudId = new Property(2, Long.class, "cloudId", false, "cloudId");
    }


    public IdphotoColorDao(DaoConfig config) {
        super(config);
    }
    
    public IdphotoColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, both the table and the index statement get IF NOT EXISTS, so
        // calling this on a database that already has them does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite choose the id whenever the id parameter is left unbound on
        // insert.
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_color\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"val\" TEXT," + // 1: val
                "\"cloudId\" INTEGER);"); // 2: cloudId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_idphoto_color_cloudId ON \"idphoto_color\"" +
                " (\"cloudId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_color\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoColor entity) {
        // Clearing first resets every parameter to NULL, so a field that is null on this entity is
        // stored as NULL rather than keeping the value bound for a previous entity on a reused
        // statement.
        stmt.clearBindings();
 
        // A null id stays unbound so the insert leaves the key to SQLite; bind index 1 corresponds
        // to column 0.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String val = entity.getVal();
        if (val != null) {
            stmt.bindString(2, val);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(3, cloudId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoColor entity) {
        // Same bindings as the DatabaseStatement overload above, for a raw Android
        // SQLiteStatement; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String val = entity.getVal();
        if (val != null) {
            stmt.bindString(2, val);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(3, cloudId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IdphotoColor readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull so SQL NULL becomes Java null instead of 0; for
        // example, at offset 3, id is read from column 3, val from 4 and cloudId from 5.
        IdphotoColor entity = new IdphotoColor( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // val
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // cloudId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IdphotoColor entity, int offset) {
        // Overwrites all three fields of an existing object in place, setting them to null where
        // the row holds NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVal(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCloudId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IdphotoColor entity, long rowId) {
        // Stores the row id SQLite assigned, so hasKey on this entity now returns true.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IdphotoColor entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoColor entity) {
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
