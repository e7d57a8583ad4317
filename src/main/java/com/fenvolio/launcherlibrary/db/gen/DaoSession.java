/*
 * Creates and hands out the Module and User DAOs for one session; SchemaMaster.newSession builds
 * it from the master's database and registered configs.
 */
package com.fenvolio.launcherlibrary.db.gen;

import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.bean.db.User;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds the DAOs of one session over the launcher database.
 */
public class DaoSession extends AbstractDaoSession {

    private final ModuleDao moduleDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Each config is cloned before its identity scope is set, so sessions with different scope
        // types do not share one cache through the master's map.
        DaoConfig moduleDaoConfig = daoConfigMap.get(ModuleDao.class).clone();
        moduleDaoConfig.initIdentityScope(type);
        DaoConfig userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        moduleDao = new ModuleDao(moduleDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        // Registering maps each entity class to its DAO, which the base session uses for its
        // generic insert and load calls.
        registerDao(Module.class, moduleDao);
        registerDao(User.class, userDao);
    }

    public ModuleDao getModuleDao() {
        return moduleDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }
}
