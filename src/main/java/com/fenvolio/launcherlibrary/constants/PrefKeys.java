/*
 * Supplies the string keys under which launcher settings and last-check timestamps are stored. The
 * keys are grouped into the ConfigKeys and CheckTimeKeys singletons, and each getter returns a
 * static field.
 */
package com.fenvolio.launcherlibrary.constants;

import org.jetbrains.annotations.NotNull;

public final class PrefKeys {


    public static final class ConfigKeys {
        private ConfigKeys() {
        }

        public static final ConfigKeys INSTANCE = new ConfigKeys();
        /**
         * ApiUrls.getProtocol reads an int stored under this key to choose http or https. If the
         * key is renamed, values saved under the old name are no longer found, and the scheme
         * falls back to http.
         */
        @NotNull
        private static String httpPrefixKey = "http_prefix";
        @NotNull
        public final String getHttpPrefixKey() {
            return this.httpPrefixKey;
        }
        @NotNull
        private static String appIdKey = "app_id";
        @NotNull
        public final String getAppIdKey() {
            return this.appIdKey;
        }
    }

    /**
     * 检查时间
     */
    public static final class CheckTimeKeys {

        private CheckTimeKeys() {
        }

        public static final CheckTimeKeys INSTANCE = new CheckTimeKeys();

        /**
         * 认证时间记录
         */
        @NotNull
        private static String authorityCheckTimeKey = "last_authority_check_time";

        /**
         * These names are saved on the device, so changing a string leaves the earlier timestamps
         * stranded under the old key.
         */
        @NotNull
        public final String getAuthorityCheckTimeKey() {
            return this.authorityCheckTimeKey;
        }

        /**
         * 模块检验时间记录
         */
        @NotNull
        private static String moduleCheckTimeKey = "last_module_check_time";

        @NotNull
        public final String getModuleCheckTimeKey() {
            return this.moduleCheckTimeKey;
        }
    }
}
