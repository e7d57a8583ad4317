/*
 * Query and write helpers for Module rows, each going through the shared session from DbManager.
 * Multiple conditions passed to where are combined with AND. Write methods report failure as false
 * and log the exception instead of throwing.
 */
package com.fenvolio.launcherlibrary.db.repository;

import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.db.gen.ModuleDao;
import com.fenvolio.launcherlibrary.utils.log.Logger;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ModuleRepository {
    /**
     * pageNum为0且pageType为1的module
     */
    @NotNull
    public final List<Module> findFirstPageModules() {
        return DbManager.INSTANCE.getDaoSession().getModuleDao().queryBuilder().where(
                ModuleDao.Properties.PageNum.eq(0),
                ModuleDao.Properties.PageType.eq(1)
        ).list();
    }

    /**
     * pageNum为1且type不为2的module
     */
    @NotNull
    public final List<Module> findNonTypeTwoModules() {
        return DbManager.INSTANCE.getDaoSession().getModuleDao().queryBuilder().where(
                ModuleDao.Properties.PageNum.eq(1),
                ModuleDao.Properties.Type.notEq(2)
        ).list();
    }

    @NotNull
    public final List<Module> findPageNumOneModules() {
        return DbManager.INSTANCE.getDaoSession().getModuleDao().queryBuilder().where(
                ModuleDao.Properties.PageNum.eq(1)
        ).list();
    }

    @Nullable
    public final Module findById(int id) {
        // id is not a unique column, so when several rows match only the first one returned is
        // used; no match gives null.
        List<Module> list = DbManager.INSTANCE.getDaoSession().getModuleDao().queryBuilder().where(
                ModuleDao.Properties.Id.eq(id)
        ).list();
        if (!list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public final boolean saveModule(@NotNull Module module) {
        // A disabled module is never stored, and this returns false just as a failed write does,
        // so a caller cannot tell the two cases apart.
        if (module.getEnable() == 0) {
            return false;
        }
        try {
            // With rid null a new row is inserted; with rid set the row holding that key is
            // replaced.
            DbManager.INSTANCE.getDaoSession().getModuleDao().insertOrReplace(module);
            return true;
        } catch (Exception e) {
            Logger.errorLog("ud add " + e);
            return false;
        }
    }


    public final boolean clearModules() {
        try {
            DbManager.INSTANCE.getDaoSession().getModuleDao().deleteAll();
            return true;
        } catch (Exception e) {
            Logger.errorLog("ud clear " + e);
            return false;
        }
    }
}
