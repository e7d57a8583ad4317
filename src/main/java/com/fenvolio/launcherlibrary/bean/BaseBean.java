/*
 * Generic response envelope holding a numeric code, an optional message and an optional payload of
 * type T. ResultChecker counts it as a success only when the code is above zero and the payload is
 * non-null; otherwise it shows msg to the user.
 */
package com.fenvolio.launcherlibrary.bean;

import org.jetbrains.annotations.Nullable;

public class BaseBean<T> {

    private int code;
    @Nullable
    private String msg;
    @Nullable
    private T data;

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    @Nullable
    public final String getMsg() {
        return this.msg;
    }

    public final void setMsg(@Nullable String msg) {
        this.msg = msg;
    }

    @Nullable
    public final T getData() {
        return this.data;
    }

    public final void setData(@Nullable T data) {
        this.data = data;
    }

}
