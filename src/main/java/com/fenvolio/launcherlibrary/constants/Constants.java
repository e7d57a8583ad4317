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
    }
}
