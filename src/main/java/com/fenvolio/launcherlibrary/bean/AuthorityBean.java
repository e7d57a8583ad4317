/*
 * Response envelope whose payload carries only a single long time value, set once and read through
 * getTime.
 */
package com.fenvolio.launcherlibrary.bean;

final public class AuthorityBean extends BaseBean<AuthorityBean.Data> {

    public static final class Data {
        private final long time;

        public Data(long time) {
            this.time = time;
        }

        public final long getTime() {
            return this.time;
        }
    }
}
