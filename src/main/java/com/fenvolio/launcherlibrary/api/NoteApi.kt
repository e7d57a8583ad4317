package com.fenvolio.launcherlibrary.api

import android.content.Context
import com.fenvolio.launcherlibrary.api.callback.ResultCallback
import com.fenvolio.launcherlibrary.api.callback.toHttpCallback
import com.fenvolio.launcherlibrary.constants.ApiUrls
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpUtils
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall

/**
 * 笔记查询
 */
object NoteApi {
    /**
     * One page of a user's notes of a subject ("全部" for all); order 1 sorts by time, 2 by course.
     */
    fun queryNotes(context: Context, userId: Long, course: String, page: Int, order: Int, callback: ResultCallback): HttpCall =
        OkHttpUtils.post().url(ApiUrls.INSTANCE.getProtocol(context) + ApiUrls.INSTANCE.noteListUrl)
            .addParams("userId", userId.toString())
            .addParams("course", course)
            .addParams("pageNum", page.toString())
            .addParams("order", order.toString())
            .build().connTimeOut(10000L).readTimeOut(30000L).execute(callback.toHttpCallback())
}
