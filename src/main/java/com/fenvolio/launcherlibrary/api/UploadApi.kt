/*
 * Builds one multipart form of note images for the current user and posts it to the note upload
 * address, passing the server's answer to a ResultCallback.
 */
package com.fenvolio.launcherlibrary.api

import android.content.Context
import com.fenvolio.launcherlibrary.api.callback.ResultCallback
import com.fenvolio.launcherlibrary.api.callback.toHttpCallback
import com.fenvolio.launcherlibrary.constants.ApiUrls
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.ListItem
import com.fenvolio.launcherlibrary.session.UserSession
import com.fenvolio.launcherlibrary.utils.http.okHttp.OkHttpRequest
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall
import com.squareup.okhttp.MediaType
import com.squareup.okhttp.MultipartBuilder
import com.squareup.okhttp.RequestBody
import java.io.File

/**
 * 笔记上传
 */
object UploadApi {
    /**
     * Sends local note images in one multipart request: the user's id, then each file with its
     * subject and course.
     */
    fun uploadFiles(context: Context, files: List<ListItem>, callback: ResultCallback): HttpCall {
        // The userId part always comes first, so with an empty files list only the id is sent.
        val body = MultipartBuilder().type(MultipartBuilder.FORM)
            .addFormDataPart("userId", UserSession.getCurrent().userId.toString())
        for (item in files) {
            val file = File(item.path)
            // Each item adds three parts in the order subject, course, file, so two items give six
            // parts after userId, each item's three parts kept together; every file part is sent
            // as image/jpeg under the file's own name.
            body.addFormDataPart("subject", item.subject)
                .addFormDataPart("course", item.course)
                .addFormDataPart("file", file.name, RequestBody.create(MediaType.parse("image/jpeg"), file))
        }
        // The read timeout is 60 s here, twice that of the note list and delete requests, while
        // the connect timeout stays at 10 s.
        return OkHttpRequest.builder().url(ApiUrls.INSTANCE.getProtocol(context) + ApiUrls.INSTANCE.noteUploadUrl)
            .body(body.build()).build().connTimeOut(10000L).readTimeOut(60000L).execute(callback.toHttpCallback())
    }
}
