/*
 * Pairs a subject name with its courses and a replaceable item list.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary.bean

/**
 * A subject tab: its local courses, and the grid items built from them.
 */
class Subject(val name: String, val courses: ArrayList<Course>) {
    var items = ArrayList<ListItem>()
}
