/*
 * Immutable event payload describing an alert: an int type, an optional url, a message and a
 * nested Data block. Data holds lesson, material and grade ids, an int flag and an optional
 * concatenateParams string. Every field is set once through the constructors and only read
 * afterwards, so changing an alert means building a new instance.
 */
package com.fenvolio.launcherlibrary.bean.even;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final public class AlertBean {

    private final int type;
    @Nullable
    private final String url;
    @NotNull
    private final String msg;
    @NotNull
    private final Data data;

    /**
     * Only concatenateParams is marked nullable. The three id strings are annotated NotNull, but
     * nothing in this class checks that at runtime.
     */
    public static final class Data {
        @Nullable
        private final String concatenateParams;
        @NotNull
        private final String lessonId;
        @NotNull
        private final String materialId;
        @NotNull
        private final String gradeId;
        private final int flagId;

        @Nullable
        public final String getConcatenateParams() {
            return this.concatenateParams;
        }

        @NotNull
        public final String getLessonId() {
            return this.lessonId;
        }

        @NotNull
        public final String getMaterialId() {
            return this.materialId;
        }

        @NotNull
        public final String getGradeId() {
            return this.gradeId;
        }

        public final int getFlagId() {
            return this.flagId;
        }

        public Data(@Nullable String concatenateParams, @NotNull String lessonId, @NotNull String materialId, @NotNull String gradeId, int flagId) {
            this.concatenateParams = concatenateParams;
            this.lessonId = lessonId;
            this.materialId = materialId;
            this.gradeId = gradeId;
            this.flagId = flagId;
        }
    }

    @NotNull
    public final Data getData() {
        return this.data;
    }

    @NotNull
    public final String getMsg() {
        return this.msg;
    }

    public final int getType() {
        return this.type;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    /**
     * Argument order is type, url, msg, data. Because url and msg are both Strings, swapping them
     * still compiles.
     */
    public AlertBean(int type, @Nullable String url, @NotNull String msg, @NotNull Data data) {
        this.type = type;
        this.url = url;
        this.msg = msg;
        this.data = data;
    }
}
