/*
 * Shows an update dialog. When the user starts the download, it fetches the APK into the cache
 * directory on a background thread and installs it. showUpdateDialog builds an UpdateDialog whose
 * download starter creates and starts an ApkDownloadThread with the dialog's DownloadListener.
 * setForced must be called first, because it decides whether a confirm listener that calls
 * onDismiss is attached. ApkDownloadThread streams the file and reports progress and result from
 * its own thread. It then posts install() to the main thread, which installs silently on supported
 * devices or hands the file to ApkInstaller.
 */
package com.fenvolio.launcherlibrary.update

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import com.fenvolio.launcherlibrary.update.bean.UpdateCheckBean.UpdateData
import com.fenvolio.launcherlibrary.update.dialog.UpdateDialog
import com.fenvolio.launcherlibrary.utils.ApkInstaller
import com.fenvolio.launcherlibrary.utils.DeviceUtils
import com.fenvolio.launcherlibrary.utils.ToastUtils
import com.fenvolio.launcherlibrary.utils.log.Logger
import com.fenvolio.launcherlibrary.utils.storage.StorageDirs
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 管理类
 *
 */
class UpdateManager(val activity: Activity, val apkUrl: String, val updateListener: UpdateChecker.UpdateListener?) {
    private var forced = false
    /**
     * Assigned only when the dialog's download starter runs. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var downThread: ApkDownloadThread

    /**
     * 是否强制更新

     * @param forced
     */
    fun setForced(forced: Boolean): UpdateManager {
        this.forced = forced
        return this
    }

    /**
     * 弹出软件升级对话框

     * @param updateData 数据
     */
    fun showUpdateDialog(updateData: UpdateData) {
        // No dialog is shown on an activity that is finishing.
        if (activity.isFinishing) {
            return
        }
        val builder = UpdateDialog.UpdateDialogBuilder(activity)
                .setTitle(updateData.title)
                .setMessage(updateData.message)
                .setDownloadStarter { downloadListener ->
                    downThread = ApkDownloadThread(activity, apkUrl, downloadListener)
                    downThread.start()
                }
        // For forced updates no confirm listener is set, so onDismiss is never called from this
        // dialog.
        if (!forced) {
            builder.setConfirmListener { dialog, _ ->
                updateListener?.onDismiss()
                dialog.cancel()
            }
        }
        val dialog = builder.build()
        // Not cancelable, and the key listener consumes back presses, so neither back nor an
        // outside touch dismisses it.
        dialog.setCancelable(false)
        // 屏蔽返回键
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog.show()
    }

    class ApkDownloadThread(val activity: Activity, private val apkUrl: String,
                            private val downloadListener: DownloadListener) : Thread() {
        private var cancelled = false
        /**
         * A fixed name, so each download overwrites the previous APK and install() finds the file
         * by the same name.
         */
        private var fileName = "aixuepai.apk"

        override fun run() {
            try {
                val url = URL(apkUrl)
                val conn = url.openConnection() as HttpURLConnection
                conn.connect()
                val total = conn.contentLength
                val input = conn.inputStream

                val apk = File(StorageDirs.getCacheDir(activity), fileName)
                val os = FileOutputStream(apk)

                var len = 0
                val buffer = ByteArray(512)
                while (true) {
                    val temp = input.read(buffer)
                    len += temp
                    // Progress and success go to the listener directly on this background thread,
                    // unlike install(), which is posted to the main thread.
                    downloadListener.onProgress(len.toFloat() / total)
                    if (temp <= 0) {
                        // Success passes an empty path. install() rebuilds the file location from
                        // fileName.
                        downloadListener.onSuccess("")
                        val mainHandler = Handler(Looper.getMainLooper())
                        mainHandler.post { install() }
                        break
                    }
                    os.write(buffer, 0, temp)
                    if (cancelled) {
                        break
                    }
                }
                os.close()
                input.close()
            } catch (e: Exception) {
                // On any failure the error is logged, a toast is posted to the main thread, and
                // the listener gets onError on this thread.
                Logger.errorLog(this.javaClass.toString() + "- " + e.toString())
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post { ToastUtils.showShort(activity, "更新发送错误，请到应用商店下载最新版本") }
                downloadListener.onError(e)
            }

        }

        private fun install() {
            // Runs on the main thread. Installation is skipped when the activity is finishing or
            // the file does not exist.
            if (activity.isFinishing) {
                return
            }
            val context = activity.applicationContext
            val apk = File(StorageDirs.getCacheDir(context), fileName)
            if (!apk.exists()) {
                return
            }

            when {
                // Supported devices install silently and only the returned code is logged. Other
                // devices go through ApkInstaller with the activity.
                DeviceUtils.isSupportedDevice(context) -> {
                    val code = DeviceUtils.silentInstall(context, apk.absolutePath)
                    Logger.infoLog("install: " + code)
                }
                else -> ApkInstaller.installApk(activity, apk.absolutePath)
            }
        }

    }
}
