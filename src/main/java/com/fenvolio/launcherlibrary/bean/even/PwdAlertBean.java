/*
 * An immutable answer to a password request: a result code, an optional message and optional data
 * carrying the new password. The constructor sets every field once, and the fields are only read
 * afterwards.
 */
package com.fenvolio.launcherlibrary.bean.even;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PwdAlertBean {
    @Nullable
    private final Data data;
    @Nullable
    private final String msg;
    private final int result;
    
    public PwdAlertBean(int result, @Nullable String msg, @Nullable Data data) {
        this.result = result;
        this.msg = msg;
        this.data = data;
    }

    @Nullable
    public final Data getData() {
        return this.data;
    }

    @Nullable
    public final String getMsg() {
        return this.msg;
    }

    public final int getResult() {
        return this.result;
    }

    /**
     * Unlike the outer fields, newPwd is declared non-null.
     */
    public static final class Data {
        @NotNull
        private final String newPwd;

        public Data(@NotNull String newPwd) {
            this.newPwd = newPwd;
        }

        @NotNull
        public final String getNewPwd() {
            return this.newPwd;
        }
    }
}
