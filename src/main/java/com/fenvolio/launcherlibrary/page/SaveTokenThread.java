/*
 * Runs on its own thread to copy the access and refresh tokens from a token response onto the
 * stored current user. It then writes that user back as the only saved user record.
 */
package com.fenvolio.launcherlibrary.page;

import com.fenvolio.launcherlibrary.bean.TokenBean;
import com.fenvolio.launcherlibrary.bean.db.User;
import com.fenvolio.launcherlibrary.db.DbManager;

public final class SaveTokenThread extends Thread {
    final TokenBean tokenBean;

    SaveTokenThread(TokenBean tokenBean) {
        this.tokenBean = tokenBean;
    }

    @Override
    public void run() {
        // If no current user is stored, the thread ends without writing anything.
        User user = DbManager.INSTANCE.getUserRepository().getCurrentUser();
        if (user != null) {
            TokenBean.TokenData data = this.tokenBean.getData();
            // A null data block sets both tokens to null. TokenCallback only starts this thread
            // when data is present.
            user.setAccessToken(data != null ? data.getAccessToken() : null);
            user.setRefreshToken(data != null ? data.getRefreshToken() : null);
            // 用带新令牌的用户替换已保存的记录
            DbManager.INSTANCE.getUserRepository().clearUsers();
            // This save must come after clearUsers, or the clear would delete the record just
            // written.
            DbManager.INSTANCE.getUserRepository().saveUser(user);
        }
    }
}
