package com.fenvolio.launcherlibrary.filemanagerlibrary.bean

/**
 * A note image found in the local album; time is its last-modified time.
 */
data class Photo(val name: String, val path: String, val time: Long)
