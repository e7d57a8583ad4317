/*
 * Holds the Redis key prefix for per-school class records; FindClassTask appends the current
 * user's school id to it.
 */
package com.fenvolio.launcherlibrary.classonline;

import org.jetbrains.annotations.NotNull;

public final class ClassOnlineKeys {

    public static final class SchoolKey {
        public static final SchoolKey INSTANCE = new SchoolKey();

        @NotNull private static String prefix = "class_online:school_";

        @NotNull
        public final String getPrefix() {
            return prefix;
        }

        private SchoolKey() {
        }
    }
}
