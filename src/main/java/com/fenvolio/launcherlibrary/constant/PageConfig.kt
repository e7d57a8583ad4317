/*
 * Keeps the default page number as a companion value, PageConfig.defaultPage, equal to 1.
 */
package com.fenvolio.launcherlibrary.constant

/**
 * Pages of the launcher's module pager.
 */
class PageConfig {
    companion object {
        /** Modules that name no page go on the module pages (pageNum 1), after the first page. */
        val defaultPage = 1
    }
}
