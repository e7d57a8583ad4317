/*
 * Treats the first row loaded from the user table as the current user and reads its fields. Each
 * getter loads every row again and returns null when the table is empty. Write methods log
 * failures with testLog and return false instead of throwing.
 */
package com.fenvolio.launcherlibrary.db.repository;

import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.log.Logger;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserRepository {
    @Nullable
    public final User getCurrentUser() {
        // All rows are loaded even though only the first is used, so the result depends on the
        // order loadAll returns.
        List<User> loadAll = DbManager.INSTANCE.getDaoSession().getUserDao().loadAll();
        if (loadAll.size() > 0) {
            return loadAll.get(0);
        }
        return null;
    }

    public final boolean saveUser(@NotNull User user) {
        try {
            // insertOrReplace replaces a row with the same key; a user with a different key adds a
            // second row, and only the first row counts as current.
            DbManager.INSTANCE.getDaoSession().getUserDao().insertOrReplace(user);
            return true;
        } catch (Exception e) {
            Logger.testLog("ud add " + e);
            return false;
        }
    }

    public final boolean clearUsers() {
        try {
            DbManager.INSTANCE.getDaoSession().getUserDao().deleteAll();
            return true;
        } catch (Exception e) {
            Logger.testLog("ud clear " + e);
            return false;
        }
    }

    @Nullable
    public final Long getCurrentJid() {
        List<User> loadAll = DbManager.INSTANCE.getDaoSession().getUserDao().loadAll();
        // Null here can mean either an empty table or a first user whose jid is null.
        return loadAll.size() > 0 ? loadAll.get(0).getJid() : null;
    }

    @Nullable
    public final String getCurrentAccessToken() {
        List<User> loadAll = DbManager.INSTANCE.getDaoSession().getUserDao().loadAll();
        return loadAll.size() > 0 ? loadAll.get(0).getAccessToken() : null;
    }

    @Nullable
    public final String getRefreshToken() {
        List<User> loadAll = DbManager.INSTANCE.getDaoSession().getUserDao().loadAll();
        return loadAll.size() > 0 ? loadAll.get(0).getRefreshToken() : null;
    }
}
