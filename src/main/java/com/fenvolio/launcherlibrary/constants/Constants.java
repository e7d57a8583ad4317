/*
 * Holds integer status codes and module ids as private static constants, read through getters on
 * the Codes.INSTANCE singleton or through the static methods of ModuleIdHolder. The two groups
 * overlap in one place: the IM module id is defined as statusWaiting, so both equal 8 and changing
 * one changes the other. getAppsModuleId and getDownloadModuleId pass the store and IM ids
 * straight through, so each id is defined only once.
 */
package com.fenvolio.launcherlibrary.constants;

/**
 * description ： 常量类
 */

public final class Constants {

    /**
     * 状态码
     */
    public static final class Codes {

        private Codes() {
        }

        public static final Codes INSTANCE = new Codes();

        /**
         * Every value in this group is distinct, so a status can be matched against any single
         * getter without ambiguity. Failed, canceled, error and timeout are negative, while idle,
         * paused, running, finished and waiting are positive.
         */
        private final static int statusIdle = 12;
        private final static int statusFailed = -3;
        private final static int statusCanceled = -2;
        private final static int statusPaused = 6;
        private final static int statusRunning = 13;
        private final static int statusError = -6;
        private final static int statusFinished = 1;
        private final static int statusWaiting = 8;
        private final static int statusTimeout = -7;

        public final int getStatusIdle() {
            return statusIdle;
        }

        public final int getStatusFailed() {
            return statusFailed;
        }

        public final int getStatusPaused() {
            return statusPaused;
        }

        public final int getStatusRunning() {
            return statusRunning;
        }

        public final int getStatusError() {
            return statusError;
        }

        public final int getStatusWaiting() {
            return statusWaiting;
        }

        public final int getStatusTimeout() {
            return statusTimeout;
        }

        /**
         * The access codes 201 to 203 lie outside the range of the first group, so they cannot be
         * mistaken for a task status.
         */
        private final static int statusUnauthorized = 201;
        private final static int statusForbidden = 202;
        private final static int statusGone = 203;

        public final int getStatusUnauthorized() {
            return statusUnauthorized;
        }

        public final int getStatusForbidden() {
            return statusForbidden;
        }

        public final int getStatusGone() {
            return statusGone;
        }

        /**
         * The apps entry is the store entry that the module pages add themselves.
         */
        public final int getAppsModuleId() {
            // Currently returns 100, the store id.
            return ModuleIdHolder.getStoreModuleId();
        }

        /**
         * The app that the web pages' IM commands download when it is missing.
         */
        public final int getDownloadModuleId() {
            // Currently returns 8, because the IM id is tied to statusWaiting.
            return ModuleIdHolder.getImModuleId();
        }

        /**
         * Ids of the modules that the module pages open natively instead of as web pages.
         */
        public static final class ModuleIdHolder {
            private ModuleIdHolder() {
            }

            // The first page routes the IM module by the same id (statusWaiting).
            private final static int imModuleId = statusWaiting;
            /**
             * The store, learning, exam and resource ids run from 100 to 103. They are all
             * distinct from the IM id of 8 and from every status code above.
             */
            private final static int storeModuleId = 100;
            private final static int learningModuleId = 101;
            private final static int examModuleId = 102;
            private final static int resourceModuleId = 103;

            public static int getImModuleId() {
                return imModuleId;
            }

            public static int getStoreModuleId() {
                return storeModuleId;
            }

            public static int getLearningModuleId() {
                return learningModuleId;
            }

            public static int getExamModuleId() {
                return examModuleId;
            }

            public static int getResourceModuleId() {
                return resourceModuleId;
            }
        }
    }
}
