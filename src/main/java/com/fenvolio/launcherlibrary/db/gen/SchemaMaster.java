/*
 * Registers the Module and User DAO classes on one database at SCHEMA_VERSION and opens sessions
 * over it; its UpgradeHelper opens the file and creates both tables.
 */
package com.fenvolio.launcherlibrary.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point to the launcher database schema (tables MODULE and USER).
 */
public class SchemaMaster extends AbstractDaoMaster {
    /**
     * The helper passes this same number as the database version, so the master and the file agree
     * on it.
     */
    public static final int SCHEMA_VERSION = 1;

    public SchemaMaster(SQLiteDatabase db) {
        super(new StandardDatabase(db), SCHEMA_VERSION);
        registerDaoClass(ModuleDao.class);
        registerDaoClass(UserDao.class);
    }

    @Override
    public DaoSession newSession() {
        // With no type given, the session uses IdentityScopeType.None, so each load builds new
        // entity objects rather than reusing cached ones.
        return new DaoSession(db, IdentityScopeType.None, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database file is first opened.
     */
    public static class UpgradeHelper extends DatabaseOpenHelper {
        public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only when the database is first created
            // and has no tables yet.
            ModuleDao.createTable(db, false);
            UserDao.createTable(db, false);
        }
    }
}
