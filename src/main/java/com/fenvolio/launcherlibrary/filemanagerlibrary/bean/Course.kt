package com.fenvolio.launcherlibrary.filemanagerlibrary.bean

/**
 * A course folder of the local album and its images.
 */
class Course(val name: String, val time: Long, val photos: ArrayList<Photo>)
