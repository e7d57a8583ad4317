package com.fenvolio.launcherlibrary.bean

/**
 * 班级信息
 * @property pclassId String
 * @property tchId String
 * @property tchName String
 * @property tchPhoto String
 * @property time Long
 */
data class PclassInfo(
        var pclassId: String,
        var tchId: String,
        var tchName: String,
        var tchPhoto: String,
        var time: Long
)
