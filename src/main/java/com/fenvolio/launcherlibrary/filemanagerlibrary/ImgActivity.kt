/*
 * Shows one image, either a local file path or an http URL, full screen and optionally lets the
 * user delete it. onCreate reads the "path" and "canDelete" extras, loads the image with Glide and
 * wires the delete button to a confirmation dialog that leads to deleteImage. Local files are
 * removed from disk and the media scanner is notified, while remote images are deleted through
 * FileApi. A successful delete returns result code 101 with the path and closes the activity.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import android.support.v7.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.bean.BaseBean
import com.fenvolio.launcherlibrary.filemanagerlibrary.dialog.CustomDialog
import com.fenvolio.launcherlibrary.net.FileApi
import com.fenvolio.launcherlibrary.api.callback.ResultCallback
import com.fenvolio.launcherlibrary.utils.ClickGuard
import com.fenvolio.launcherlibrary.utils.ToastUtils
import com.google.gson.Gson

import com.squareup.okhttp.Request

import java.io.File

class ImgActivity : AppCompatActivity() {

    /**
     * Stays false unless the caller passes "canDelete" as true, in which case the delete button is
     * shown.
     */
    private var canDelete = false

    lateinit var path :String
    lateinit var imgView:ImageView
    lateinit var delBtn:View
    lateinit var loadingView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fml_activity_img)

        // The "path" extra is required; if it is absent, the non-null assertion throws during
        // onCreate.
        path = intent.getStringExtra("path")!!
        canDelete = intent.getBooleanExtra("canDelete",false)
        imgView = findViewById(R.id.imgView)
        delBtn = findViewById(R.id.delBtn)
        loadingView = findViewById(R.id.loadingView)

        if(!canDelete){
            delBtn.visibility = View.GONE
        }

        //网络图片加载文件名带_1后缀的版本
        var url = path
        if(path.startsWith("http")) {
            val index = path.lastIndexOf('.')
            val first = path.substring(0,index)
            val last = path.substring(index)

            url = "${first}_1${last}"
        }

        Glide.with(applicationContext).load(url)
            .apply(RequestOptions().placeholder(R.mipmap.bg_img_loading).error(R.mipmap.bg_img_error))
            .into(imgView)

        delBtn.setOnClickListener{
            // The tap is ignored whenever ClickGuard.tryAcquire() returns true, so the dialog is
            // not opened then.
            if (ClickGuard.tryAcquire()) {
                return@setOnClickListener
            }

            val dialog = CustomDialog.Builder(this)
            dialog.setMessage("删除该笔记?")
            dialog.setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.cancel()
                    deleteImage()
                }
            })
            dialog.setNegativeButton("取消", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.cancel()
                }
            })
            dialog.create().show()
        }
    }

    fun exit(view: View){
        finish()
    }

    fun deleteImage() {
        //本地文件
        if (!path.startsWith("http")) {
            deleteLocalFile()

            val intent = Intent()
            intent.putExtra("path", path)
            // The caller gets result code 101 with the deleted path, the same result as a
            // successful remote delete.
            setResult(101, intent)
            finish()
            return
        }

        loadingView.visibility = View.VISIBLE
        FileApi.deleteFile(applicationContext,path,object : ResultCallback {
            override fun onFailure(request: Request?, code: Int, ex: Exception?) {
                // Skips view updates when the network reply arrives after the activity has started
                // finishing.
                if(isFinishing){
                    return
                }

                loadingView.visibility = View.GONE
                // Fills error_net_back with the exception's class name, or with "unknow" when no
                // exception was given.
                ToastUtils.showLong(this@ImgActivity,String.format(applicationContext.getString(R.string.error_net_back),ex?.javaClass?.toString() ?: "unknow"))
            }

            override fun onSuccess(json: String?) {
                if(isFinishing){
                    return
                }

                loadingView.visibility = View.GONE
                val bean = Gson().fromJson(json,BaseBean::class.java)
                // Only code 1 counts as success; any other code shows the server's msg and keeps
                // the activity open.
                if(bean.code != 1){
                    ToastUtils.showLong(this@ImgActivity,bean.msg)
                    return
                }

                val intent = Intent()
                intent.putExtra("path",path)
                setResult(101, intent)
                finish()
            }
        })
    }

    fun deleteLocalFile() {
        val file = File(path)
        if (file.exists()) {
            if (file.isFile) {
                file.delete()
                val uri = Uri.fromFile(File(path))
                // Asks the media scanner to rescan the deleted path so that media indexes drop the
                // file.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            }
        }
    }
}
