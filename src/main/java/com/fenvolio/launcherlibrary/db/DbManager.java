/*
 * Singleton that opens the greenDAO database file and exposes its session and the repositories.
 * init must run before getDaoSession or any repository call, because the session stays null until
 * then and each repository reads it on every query. The repositories hold no state of their own,
 * so a new one is handed out per call and all share the one static session.
 */
package com.fenvolio.launcherlibrary.db;

import android.content.Context;

import com.fenvolio.launcherlibrary.db.gen.DaoSession;
import com.fenvolio.launcherlibrary.db.gen.SchemaMaster;
import com.fenvolio.launcherlibrary.db.repository.ModuleRepository;
import com.fenvolio.launcherlibrary.db.repository.UserRepository;

import org.jetbrains.annotations.NotNull;

public final class DbManager {
    public static final DbManager INSTANCE = new DbManager();

    private static SchemaMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * Calling this again builds a new session and replaces the static one for every later caller.
     */
    public final void init(@NotNull Context context) {
        SchemaMaster.UpgradeHelper helper = new SchemaMaster.UpgradeHelper(context, "luancher.db", null);
        daoMaster = new SchemaMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    @NotNull
    public final DaoSession getDaoSession() {
        return daoSession;
    }

    @NotNull
    public final UserRepository getUserRepository() {
        return new UserRepository();
    }

    @NotNull
    public final ModuleRepository getModuleRepository() {
        return new ModuleRepository();
    }

    private DbManager() {
    }
}
