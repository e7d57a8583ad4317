/*
 * Payload for a list of play points, used as the data type of a BaseBean. PlayPointList wraps one
 * list of PlayPointItem. Each item has a string id, a display name and an int choice flag, and
 * every field can be changed after construction.
 */
package com.fenvolio.launcherlibrary.bean;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PlayPointBean extends BaseBean<PlayPointBean.PlayPointList> {
    public static final class PlayPointList {
        @NotNull
        private List<PlayPointItem> playPointList;

        public PlayPointList(@NotNull List<PlayPointItem> playPointList) {
            this.playPointList = playPointList;
        }

        @NotNull
        public final List<PlayPointItem> getPlayPointList() {
            return this.playPointList;
        }

        /**
         * Stores the given list reference itself, so later changes made through either reference
         * are seen by both.
         */
        public final void setPlayPointList(@NotNull List<PlayPointItem> playPointList) {
            this.playPointList = playPointList;
        }
    }

    /**
     * The choice flag is an int, not a boolean; its getter is isChoice() while its setter is
     * setChoice(int), so the names of the getter and setter do not match.
     */
    public static final class PlayPointItem {
        private int isChoice;
        @NotNull
        private String pointId;
        @NotNull
        private String pointName;

        public PlayPointItem(@NotNull String pointId, @NotNull String pointName, int isChoice) {
            this.pointId = pointId;
            this.pointName = pointName;
            this.isChoice = isChoice;
        }

        @NotNull
        public final String getPointId() {
            return this.pointId;
        }

        @NotNull
        public final String getPointName() {
            return this.pointName;
        }

        public final int isChoice() {
            return this.isChoice;
        }

        public final void setChoice(int isChoice) {
            this.isChoice = isChoice;
        }

        public final void setPointId(@NotNull String pointId) {
            this.pointId = pointId;
        }

        public final void setPointName(@NotNull String pointName) {
            this.pointName = pointName;
        }
    }
}
