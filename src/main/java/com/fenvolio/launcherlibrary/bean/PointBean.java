/*
 * Immutable payload used as the data type of a BaseBean, pairing a long time and a moduleId with
 * an int isShowDot flag. All values are fixed when the constructor runs.
 */
package com.fenvolio.launcherlibrary.bean;

public final class PointBean extends BaseBean<PointBean.Data> {
    public static final class Data {
        private final int isShowDot;
        private final int moduleId;
        private final long time;

        public Data(long time, int moduleId, int isShowDot) {
            this.time = time;
            this.moduleId = moduleId;
            this.isShowDot = isShowDot;
        }

        public final int getModuleId() {
            return this.moduleId;
        }

        public final long getTime() {
            return this.time;
        }

        public final int isShowDot() {
            return this.isShowDot;
        }
    }
}
