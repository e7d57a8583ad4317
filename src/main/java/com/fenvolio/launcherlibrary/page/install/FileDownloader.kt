/*
 * Downloads a file from a URL on a background thread into a save directory and reports progress,
 * success and errors to a DownloadCallback on the main thread. Callers chain setListener and
 * setSavePath before start(). run() opens the connection, takes the file name from
 * Content-Disposition or the URL path, and copies the body in 512-byte chunks. cancel() sets a
 * flag that the loop and error path check, so callbacks are posted only while it is unset.
 */
package com.fenvolio.launcherlibrary.page.install

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.fenvolio.launcherlibrary.utils.log.Logger
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs
import java.io.File
import java.io.FileOutputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.nio.charset.Charset

/**
 * 文件下载
 */
class FileDownloader(private val context: Context, private val apkUrl: String) : Thread() {
    private var savePath: String? = null
    /**
     * Volatile because cancel() is called from another thread while run() polls it.
     */
    @Volatile private var cancelled = false

    private var listener: DownloadCallback? = null

    fun cancel() {
        cancelled = true
    }

    fun setListener(listener: DownloadCallback): FileDownloader {
        this.listener = listener
        return this
    }

    fun setSavePath(savePath: String): FileDownloader {
        this.savePath = savePath
        return this
    }

    override fun run() {
        try {
            val url = URL(apkUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.connect()
            val total = conn.contentLength
            val input = conn.inputStream

            // Without a set path the app cache directory is used, and it is stored back into
            // savePath.
            if (savePath == null) {
                savePath = StorageDirs.getCacheDir(context)
            }
            var fileName = conn.getHeaderField("Content-Disposition")
            val apkName: String
            // With no filename= parameter the name is the last path segment of the connection's
            // URL, so /files/app.apk gives app.apk.
            if (fileName == null || !fileName.contains("filename=")) {
                val u = conn.url
                val path = u.file
                val ind = path.lastIndexOf("/") + 1
                apkName = path.substring(ind)
            } else {
                try {
                    // Re-reads the header's UTF-8 bytes as GBK before the name is cut out. If that
                    // fails, the raw header is kept.
                    fileName = fileName.toByteArray(Charset.forName("UTF-8")).toString(Charset.forName("GBK"))
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                // 9 is the length of filename=, so everything after it to the end of the header is
                // taken, URL-decoded and stripped of quotes. For example, filename="a%20b.apk"
                // becomes a b.apk.
                val ind = fileName.indexOf("filename=") + 9
                val apk = fileName.substring(ind)
                apkName = URLDecoder.decode(apk, "UTF-8").replace("\"", "")
            }

            val apk = File(savePath, apkName)
            // Rejects names whose canonical parent is not the save directory, such as ../x.apk or
            // a/b.apk, so the file is written directly in savePath.
            if (apk.canonicalFile.parentFile != File(savePath, ".").canonicalFile) {
                throw IllegalArgumentException("Invalid file name: $apkName")
            }
            val os = FileOutputStream(apk)

            var len = 0
            val buffer = ByteArray(512)
            while (true) {
                val temp = input.read(buffer)
                len += temp
                // Bytes read so far divided by contentLength, posted as a fraction of the whole.
                val progress = len.toFloat() / total
                if (!cancelled) {
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post { listener?.onProgress(progress) }
                }
                // read() returns -1 at end of stream. Success reports the absolute path of the
                // written file.
                if (temp <= 0) {
                    if (!cancelled) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.post { listener?.onSuccess(apk.absolutePath) }
                    }
                    break
                }
                os.write(buffer, 0, temp)
                // Checked after the write, so a cancelled download stops and leaves a partial file
                // on disk.
                if (cancelled) {
                    break
                }
            }
            os.close()
            input.close()
        } catch (e: Exception) {
            Logger.errorLog(this.javaClass.toString() + "- " + e.toString())
            // Errors are always logged, but they reach the listener only if not cancelled.
            if (!cancelled) {
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post { listener?.onError(e) }
            }
        }

    }
}
