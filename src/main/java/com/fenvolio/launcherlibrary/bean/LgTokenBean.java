/*
 * Immutable pair of name and password. The constructor takes the password first and the name
 * second, so argument order matters at call sites because both are Strings.
 */
package com.fenvolio.launcherlibrary.bean;

import org.jetbrains.annotations.NotNull;

public final class LgTokenBean {

    @NotNull
    private final String password;
    @NotNull
    private final String name;

    public LgTokenBean(@NotNull String password, @NotNull String name) {
        this.password = password;
        this.name = name;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getPassword() {
        return this.password;
    }
}
