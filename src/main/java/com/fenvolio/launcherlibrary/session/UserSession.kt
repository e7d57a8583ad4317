/*
 * Packages who is signed in as an immutable pair; getCurrent asks the user repository anew on each
 * call, so a later sign-in shows only in a later session.
 */
package com.fenvolio.launcherlibrary.session

import com.fenvolio.launcherlibrary.db.DbManager

/**
 * The signed-in user's id and school period, read from the stored user; both are null when nobody
 * is signed in.
 */
class UserSession(val userId: Long?, val periodId: Long?) {
    companion object {
        fun getCurrent(): UserSession {
            val user = DbManager.INSTANCE.getUserRepository().currentUser
            return UserSession(user?.jid, user?.periodId)
        }
    }
}
