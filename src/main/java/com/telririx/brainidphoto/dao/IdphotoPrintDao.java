/*
 * Maps IdphotoPrint entities to rows of the idphoto_print table for greenDAO. createTable and
 * dropTable manage the schema, the two bindValues methods write an entity's fields into an insert
 * or update statement, and the readKey and readEntity methods turn cursor columns back into
 * values. Column order (0 id, 1 pPrice, 2 pNum, 3 cloudId) is shared by the Property ordinals, the
 * CREATE statement, the 1-based bind indexes and the cursor offsets, so all four must change
 * together. After an insert, updateKeyAfterInsert copies the new row id into the entity.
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
 * DAO for table "idphoto_print".
 */
public class IdphotoPrintDao extends AbstractDao<IdphotoPrint, Long> {

    public static final String TABLENAME = "idphoto_print";

    /**
     * Properties of entity IdphotoPrint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, as the true flag marks. Each ordinal equals the cursor
         * offset used for that column in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        /**
         * pPrice is a primitive float, so it can never be null and maps to a REAL NOT NULL column.
         */
        public final static Property PPrice = new Property(1, float.class, "pPrice", false, "pPrice");
        public final static Property PNum = new Property(2, Integer.class, "pNum", false, "pNum");
        /**
         * cloudId is the indexed column, through IDX_idphoto_print_cloudId.
         */
        public final static Property CloudId = new Property(3, Long.class, "cloudId", false, "cloudId");
    }


    public IdphotoPrintDao(DaoConfig config) {
        super(config);
    }
    
    public IdphotoPrintDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index. A repeated call with ifNotExists true therefore
        // leaves both the table and the index in place without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"idphoto_print\" (" + //
                "\"id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"pPrice\" REAL NOT NULL ," + // 1: pPrice
                "\"pNum\" INTEGER," + // 2: pNum
                "\"cloudId\" INTEGER);"); // 3: cloudId
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_idphoto_print_cloudId ON \"idphoto_print\"" +
                " (\"cloudId\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"idphoto_print\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, IdphotoPrint entity) {
        // Clearing comes first because a null id, pNum or cloudId skips its bind. If the statement
        // is reused, an uncleared slot would keep the previous entity's value instead of being
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal. A null id stays unbound,
            // so SQLite's AUTOINCREMENT assigns the key.
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getPPrice());
 
        Integer pNum = entity.getPNum();
        if (pNum != null) {
            stmt.bindLong(3, pNum);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(4, cloudId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, IdphotoPrint entity) {
        // Same mapping as the DatabaseStatement variant, here for the platform SQLiteStatement;
        // keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getPPrice());
 
        Integer pNum = entity.getPNum();
        if (pNum != null) {
            stmt.bindLong(3, pNum);
        }
 
        Long cloudId = entity.getCloudId();
        if (cloudId != null) {
            stmt.bindLong(4, cloudId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so offset + 0 is the id.
        // A NULL id is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public IdphotoPrint readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so that NULL stays null rather than
        // becoming a number. pPrice is NOT NULL and is read directly.
        IdphotoPrint entity = new IdphotoPrint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getFloat(offset + 1), // pPrice
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // pNum
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // cloudId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, IdphotoPrint entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructor
        // variant.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPPrice(cursor.getFloat(offset + 1));
        entity.setPNum(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCloudId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(IdphotoPrint entity, long rowId) {
        // Writes the generated row id back, so the entity holds its key after the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(IdphotoPrint entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(IdphotoPrint entity) {
        // Unlike getKey, this dereferences the entity, so a null entity throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
