/*
 * Immutable payload types for a paged note listing, carried as the data type of a BaseBean. Data
 * holds a page number, a page count, two optional subject strings, a cdnPath and an optional list
 * of NoteData entries. Each NoteData gives one file's path, course and date. All fields are final
 * and set only in the constructors, so a consumer reads values but never changes them.
 */
package com.fenvolio.launcherlibrary.bean;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NoteBean extends BaseBean<NoteBean.Data> {
    /**
     * The constructor takes list last even though it is declared second, so callers must follow
     * the parameter order, not the field order. Only cdnPath is marked non-null; list, subjects
     * and userSubjects may be null and must be checked before use.
     */
    public static final class Data {
        @NotNull
        private final String cdnPath;
        @Nullable
        private final List<NoteData> list;
        private final int pageNum;
        private final int pages;
        @Nullable
        private final String subjects;
        @Nullable
        private final String userSubjects;

        public Data(@NotNull String cdnPath, int pageNum, int pages, @Nullable String subjects, @Nullable String userSubjects, @Nullable List<NoteData> list) {
            this.cdnPath = cdnPath;
            this.pageNum = pageNum;
            this.pages = pages;
            this.subjects = subjects;
            this.userSubjects = userSubjects;
            this.list = list;
        }

        @NotNull
        public final String getCdnPath() {
            return this.cdnPath;
        }

        @Nullable
        public final List<NoteData> getList() {
            return this.list;
        }

        public final int getPageNum() {
            return this.pageNum;
        }

        public final int getPages() {
            return this.pages;
        }

        @Nullable
        public final String getSubjects() {
            return this.subjects;
        }

        @Nullable
        public final String getUserSubjects() {
            return this.userSubjects;
        }
    }

    /**
     * Arguments arrive as filePath, course, fileDate, which differs from the field declaration
     * order; all three are marked non-null.
     */
    public static final class NoteData {
        @NotNull
        private final String course;
        @NotNull
        private final String fileDate;
        @NotNull
        private final String filePath;

        public NoteData(@NotNull String filePath, @NotNull String course, @NotNull String fileDate) {
            this.filePath = filePath;
            this.course = course;
            this.fileDate = fileDate;
        }

        @NotNull
        public final String getCourse() {
            return this.course;
        }

        @NotNull
        public final String getFileDate() {
            return this.fileDate;
        }

        @NotNull
        public final String getFilePath() {
            return this.filePath;
        }
    }
}
