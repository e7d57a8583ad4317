/*
 * Maps User objects to rows of the USER table for greenDAO. createTable defines the fourteen
 * columns, bindValues writes an entity into an insert or update statement, and readEntity and
 * readKey turn a cursor row back into a User. Column positions are shared by Properties, the bind
 * indexes and the cursor offsets, so adding or moving a column means changing all three together.
 * jid is stored in _id and is written back into the entity after every insert.
 */
package com.fenvolio.launcherlibrary.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenvolio.launcherlibrary.bean.db.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Maps User to the USER table, keyed by jid.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Each property's ordinal is its column position, the cursor offset in readEntity, and the
     * bind index minus one.
     */
    public static class Properties {
        public final static Property Jid = new Property(0, long.class, "jid", true, "_id");
        public final static Property LoginName = new Property(1, String.class, "loginName", false, "loginName");
        public final static Property Password = new Property(2, String.class, "password", false, "password");
        public final static Property RealName = new Property(3, String.class, "realName", false, "realName");
        public final static Property SchoolName = new Property(4, String.class, "schoolName", false, "schoolName");
        public final static Property SchoolId = new Property(5, int.class, "schoolId", false, "schoolId");
        public final static Property SchoolUrl = new Property(6, String.class, "schoolUrl", false, "schoolUrl");
        public final static Property Photo = new Property(7, String.class, "photo", false, "photo");
        public final static Property ClassIds = new Property(8, String.class, "classIds", false, "classIds");
        public final static Property AccessToken = new Property(9, String.class, "accessToken", false, "accessToken");
        public final static Property RefreshToken = new Property(10, String.class, "refreshToken", false, "refreshToken");
        public final static Property IsHttps = new Property(11, int.class, "isHttps", false, "isHttps");
        public final static Property Time = new Property(12, long.class, "time", false, "time");
        public final static Property PeriodId = new Property(13, Long.class, "periodId", false, "periodId");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "USER" and does
        // nothing when the table is already there; with false it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: jid
                "\"loginName\" TEXT," + // 1: loginName
                "\"password\" TEXT," + // 2: password
                "\"realName\" TEXT," + // 3: realName
                "\"schoolName\" TEXT," + // 4: schoolName
                "\"schoolId\" INTEGER NOT NULL ," + // 5: schoolId
                "\"schoolUrl\" TEXT," + // 6: schoolUrl
                "\"photo\" TEXT," + // 7: photo
                "\"classIds\" TEXT," + // 8: classIds
                "\"accessToken\" TEXT," + // 9: accessToken
                "\"refreshToken\" TEXT," + // 10: refreshToken
                "\"isHttps\" INTEGER NOT NULL ," + // 11: isHttps
                "\"time\" INTEGER NOT NULL ," + // 12: time
                "\"periodId\" INTEGER);"); // 13: periodId
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        // Clears the values left from the previous entity, so a null field in a reused statement
        // cannot carry over the last user's value.
        stmt.clearBindings();
        // Bind indexes are one-based: the property with ordinal n binds at n + 1, for example
        // schoolId, ordinal 5, binds at 6.
        stmt.bindLong(1, entity.getJid());
        bindString(stmt, 2, entity.getLoginName());
        bindString(stmt, 3, entity.getPassword());
        bindString(stmt, 4, entity.getRealName());
        bindString(stmt, 5, entity.getSchoolName());
        stmt.bindLong(6, entity.getSchoolId());
        bindString(stmt, 7, entity.getSchoolUrl());
        bindString(stmt, 8, entity.getPhoto());
        bindString(stmt, 9, entity.getClassIds());
        bindString(stmt, 10, entity.getAccessToken());
        bindString(stmt, 11, entity.getRefreshToken());
        stmt.bindLong(12, entity.getIsHttps());
        stmt.bindLong(13, entity.getTime());
        // periodId is the only boxed number, so it alone is checked for null and left unbound,
        // which stores NULL.
        Long periodId = entity.getPeriodId();
        if (periodId != null) {
            stmt.bindLong(14, periodId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        // Wraps the platform statement so both statement kinds share one binding path.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    // Null strings are left unbound, which stores NULL.
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key is the first of
        // them.
        return cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Each nullable column is checked with isNull first; for periodId this matters because
        // getLong would turn NULL into 0. The NOT NULL columns jid, schoolId, isHttps and time are
        // read directly.
        return new User( //
                cursor.getLong(offset + 0), // jid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // loginName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // realName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // schoolName
                cursor.getInt(offset + 5), // schoolId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // schoolUrl
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photo
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // classIds
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // accessToken
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // refreshToken
                cursor.getInt(offset + 11), // isHttps
                cursor.getLong(offset + 12), // time
                cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // periodId
        );
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Only the overload that constructs a new User is supported; this one, which would refill
        // an existing object, throws.
        throw new UnsupportedOperationException("User rows are read whole");
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        // The new row id becomes the entity's jid, so after an insert the object carries the key
        // it was stored under; for example, rowId 7 sets jid to 7.
        entity.setJid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        // Returns null only for a null entity; otherwise jid is boxed, 0 included.
        return entity != null ? entity.getJid() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        // Every User counts as keyed, because jid is a primitive and always holds a value, even 0.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO's update calls write the changes of an existing entity back to its row.
        return true;
    }
}
