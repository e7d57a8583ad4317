package com.fenvolio.launcherlibrary.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvolio.launcherlibrary.bean.db.Module;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * greenDAO mapping between Module objects and the MODULE table. Each field in Properties has an
 * ordinal that is also its cursor column position, createTable declares the columns in that same
 * order, and the bind methods use ordinal plus one as the parameter index. readEntity builds or
 * refills a Module from a cursor row, and after an insert the new row id is written back into rid
 * so later updates and deletes can find the row. An added column has to be placed consistently in
 * all of these.
 */
public class ModuleDao extends AbstractDao<Module, Long> {

    public static final String TABLENAME = "MODULE";

    /**
     * Properties of entity Module.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * rid is the primary key and maps to the _id column; id is an ordinary column, so several
         * rows may share one id.
         */
        public final static Property Rid = new Property(0, Long.class, "rid", true, "_id");
        public final static Property Id = new Property(1, int.class, "id", false, "id");
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        public final static Property DownloadUrl = new Property(3, String.class, "downloadUrl", false, "downloadUrl");
        public final static Property Msg = new Property(4, String.class, "msg", false, "msg");
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        public final static Property Icon = new Property(6, String.class, "icon", false, "icon");
        public final static Property Url = new Property(7, String.class, "url", false, "url");
        public final static Property Enable = new Property(8, int.class, "enable", false, "enable");
        public final static Property PageNum = new Property(9, int.class, "pageNum", false, "pageNum");
        public final static Property PageType = new Property(10, int.class, "pageType", false, "pageType");
    }


    public ModuleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating the table again leaves an existing table and its rows
        // untouched.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MODULE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rid
                "\"id\" INTEGER NOT NULL ," + // 1: id
                "\"type\" INTEGER NOT NULL ," + // 2: type
                "\"downloadUrl\" TEXT," + // 3: downloadUrl
                "\"msg\" TEXT," + // 4: msg
                "\"name\" TEXT," + // 5: name
                "\"icon\" TEXT," + // 6: icon
                "\"url\" TEXT," + // 7: url
                "\"enable\" INTEGER NOT NULL ," + // 8: enable
                "\"pageNum\" INTEGER NOT NULL ," + // 9: pageNum
                "\"pageType\" INTEGER NOT NULL );"); // 10: pageType
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MODULE\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Module entity) {
        // The statement is reused across entities, and null fields below are skipped rather than
        // bound, so clearing first makes them NULL instead of keeping the previous entity's
        // values.
        stmt.clearBindings();

        Long rid = entity.getRid();
        if (rid != null) {
            // A null rid leaves parameter 1 unbound, so SQLite's AUTOINCREMENT assigns the key on
            // insert.
            stmt.bindLong(1, rid);
        }
        // Parameter index is the property ordinal plus one: id has ordinal 1 and binds at 2, and
        // pageType has ordinal 10 and binds at 11.
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getType());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(5, msg);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
        stmt.bindLong(9, entity.getEnable());
        stmt.bindLong(10, entity.getPageNum());
        stmt.bindLong(11, entity.getPageType());
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Module entity) {
        // Same binding order as the DatabaseStatement variant; the two must change together or
        // rows would be written differently depending on which statement type is used.
        stmt.clearBindings();

        Long rid = entity.getRid();
        if (rid != null) {
            stmt.bindLong(1, rid);
        }
        stmt.bindLong(2, entity.getId());
        stmt.bindLong(3, entity.getType());

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(4, downloadUrl);
        }

        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(5, msg);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(8, url);
        }
        stmt.bindLong(9, entity.getEnable());
        stmt.bindLong(10, entity.getPageNum());
        stmt.bindLong(11, entity.getPageType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block, so offset shifts it when
        // the row holds other columns before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Module readEntity(Cursor cursor, int offset) {
        // Column i of the entity sits at offset + i; with offset 0, rid is column 0 and pageType
        // column 10. Text columns are checked for NULL, while int columns are read directly
        // because the table declares them NOT NULL.
        Module entity = new Module( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rid
                cursor.getInt(offset + 1), // id
                cursor.getInt(offset + 2), // type
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downloadUrl
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msg
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // icon
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // url
                cursor.getInt(offset + 8), // enable
                cursor.getInt(offset + 9), // pageNum
                cursor.getInt(offset + 10) // pageType
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Module entity, int offset) {
        // Refills an existing object in place using the same column positions as the constructor
        // path above.
        entity.setRid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setDownloadUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEnable(cursor.getInt(offset + 8));
        entity.setPageNum(cursor.getInt(offset + 9));
        entity.setPageType(cursor.getInt(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Module entity, long rowId) {
        // Stores the generated row id on the entity so that hasKey and getKey see it after the
        // insert.
        entity.setRid(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Module entity) {
        // Null-safe, unlike hasKey below, which dereferences the entity directly.
        if (entity != null) {
            return entity.getRid();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(Module entity) {
        return entity.getRid() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update and refresh Module rows in place.
        return true;
    }

}
