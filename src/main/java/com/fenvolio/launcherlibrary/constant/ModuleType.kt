/*
 * Holds a type code as a companion value, read as ModuleType.urlType.
 */
package com.fenvolio.launcherlibrary.constant

/**
 * Module types that the launcher sets itself.
 */
class ModuleType {
    companion object {
        /** A module that only opens a web address in the module web page. */
        val urlType = 3
    }
}
