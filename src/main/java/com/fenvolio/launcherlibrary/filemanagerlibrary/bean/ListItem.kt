package com.fenvolio.launcherlibrary.filemanagerlibrary.bean

/**
 * One cell of the notes grid: a header (a course or a day) or a note image at path, with the
 * subject and course it belongs to.
 */
data class ListItem(
    val name: String,
    val path: String,
    val time: Long,
    val isHeader: Boolean,
    val subject: String,
    val course: String,
    val lastTime: Long
)
