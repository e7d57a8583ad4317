/*
 * Immutable event carrying one int updateType, fixed at construction and exposed through
 * getUpdateType.
 */
package com.fenvolio.launcherlibrary.bean.even;

final public class UpdateEvent {

    public UpdateEvent(int updateType) {
        super();
        this.updateType = updateType;
    }

    private final int updateType;

    public final int getUpdateType() {
        return this.updateType;
    }
}
