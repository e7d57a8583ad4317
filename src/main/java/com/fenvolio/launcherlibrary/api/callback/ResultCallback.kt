/*
 * Note requests report through ResultCallback, and toHttpCallback adapts it to the HTTP library's
 * HttpCallback so the API objects can pass it to execute.
 */
package com.fenvolio.launcherlibrary.api.callback

import com.fenvolio.launcherlibrary.utils.http.okHttp.callback.HttpCallback
import com.squareup.okhttp.Request

/**
 * Result of a note request, on the main thread: the answer's body, or the failed request with the
 * HTTP status (0 when no answer came).
 */
interface ResultCallback {
    fun onFailure(request: Request?, code: Int, e: Exception?)

    fun onSuccess(body: String?)
}

/**
 * Each override forwards its arguments unchanged.
 */
internal fun ResultCallback.toHttpCallback(): HttpCallback = object : HttpCallback() {
    override fun onResponse(response: String?) = onSuccess(response)

    override fun onError(request: Request?, status: Int, e: Exception?) = onFailure(request, status, e)
}
