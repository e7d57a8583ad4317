/*
 * Immutable event value holding two ints, id and num, both set in the constructor and only read
 * afterwards.
 */
package com.fenvolio.launcherlibrary.bean.even;

public final class PointEvent {
    private final int id;
    private final int num;

    public PointEvent(int id, int num) {
        this.id = id;
        this.num = num;
    }

    public final int getId() {
        return this.id;
    }

    public final int getNum() {
        return this.num;
    }
}
