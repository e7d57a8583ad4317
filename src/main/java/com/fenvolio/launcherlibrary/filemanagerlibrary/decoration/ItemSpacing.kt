/*
 * Sets each cell's offsets to left on the left and bottom below, with zero at the top and right,
 * the same for every position.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary.decoration

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves the given gaps, in pixels, below and left of every grid cell.
 */
class ItemSpacing(private val bottom: Int, private val left: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, 0, 0, bottom)
    }
}
