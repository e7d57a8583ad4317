/*
 * Immutable payload used as the data type of a BaseBean, carrying a long time and an int
 * pwdChangeCnt that are fixed when the constructor runs.
 */
package com.fenvolio.launcherlibrary.bean;

public final class PwdChangeBean extends BaseBean<PwdChangeBean.Data> {
    public static final class Data {
        private final int pwdChangeCnt;
        private final long time;

        public Data(long time, int pwdChangeCnt) {
            this.time = time;
            this.pwdChangeCnt = pwdChangeCnt;
        }

        public final int getPwdChangeCnt() {
            return this.pwdChangeCnt;
        }

        public final long getTime() {
            return this.time;
        }
    }
}
