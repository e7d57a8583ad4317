/*
 * Immutable record of one pushed item: a non-null pid and content, a subject number, a long time,
 * an int moduleId and an int isShowDot flag. Everything is set once in the constructor and read
 * through getters.
 */
package com.fenvolio.launcherlibrary.bean;

import org.jetbrains.annotations.NotNull;

public final class PushData {
    @NotNull
    private final String content;
    private final int isShowDot;
    private final int moduleId;
    @NotNull
    private final String pid;
    private final int subject;
    private final long time;

    /**
     * The parameter order (pid, subject, time, isShowDot, moduleId, content) differs from the
     * field order, so positional calls must follow this signature.
     */
    public PushData(@NotNull String pid, int subject, long time, int isShowDot, int moduleId, @NotNull String content) {
        this.pid = pid;
        this.subject = subject;
        this.time = time;
        this.isShowDot = isShowDot;
        this.moduleId = moduleId;
        this.content = content;
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    public final int getModuleId() {
        return this.moduleId;
    }

    @NotNull
    public final String getPid() {
        return this.pid;
    }

    public final int getSubject() {
        return this.subject;
    }

    public final long getTime() {
        return this.time;
    }

    public final int isShowDot() {
        return this.isShowDot;
    }
}
