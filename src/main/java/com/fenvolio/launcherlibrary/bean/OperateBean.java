/*
 * Mutable value object naming an operation on a project: a long projectId, an int operateType and
 * optional content text. Unlike the final beans beside it, every field can be replaced later
 * through its setter.
 */
package com.fenvolio.launcherlibrary.bean;

import org.jetbrains.annotations.Nullable;

public final class OperateBean {
    @Nullable
    private String operateContent;
    private int operateType;
    private long projectId;
    
    /**
     * No value is validated, so a zero id, any type number or a null operateContent are all stored
     * as given.
     */
    public OperateBean(long projectId, int operateType, @Nullable String operateContent) {
        this.projectId = projectId;
        this.operateType = operateType;
        this.operateContent = operateContent;
    }

    @Nullable
    public final String getOperateContent() {
        return this.operateContent;
    }

    public final int getOperateType() {
        return this.operateType;
    }

    public final long getProjectId() {
        return this.projectId;
    }

    public final void setOperateContent(@Nullable String operateContent) {
        this.operateContent = operateContent;
    }

    public final void setOperateType(int operateType) {
        this.operateType = operateType;
    }

    public final void setProjectId(long projectId) {
        this.projectId = projectId;
    }
}
