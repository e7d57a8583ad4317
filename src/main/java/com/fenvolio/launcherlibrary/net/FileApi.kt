/*
 * Posts one note path to the note delete address, allowing 10 s to connect and 30 s to read, and
 * reports the answer through the ResultCallback.
 */
package com.fenvolio.launcherlibrary.net

import android.content.Context
import com.fenvolio.launcherlibrary.api.callback.ResultCallback
import com.fenvolio.launcherlibrary.api.callback.toHttpCallback
import com.fenvolio.launcherlibrary.constants.ApiUrls
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpUtils
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall

/**
 * 笔记文件删除
 */
object FileApi {
    fun deleteFile(context: Context, path: String, callback: ResultCallback): HttpCall =
        OkHttpUtils.post().url(ApiUrls.INSTANCE.getProtocol(context) + ApiUrls.INSTANCE.noteDeleteUrl)
            .addParams("path", path)
            .build().connTimeOut(10000L).readTimeOut(30000L).execute(callback.toHttpCallback())
}
