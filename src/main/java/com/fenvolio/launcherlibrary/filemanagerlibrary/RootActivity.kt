/*
 * Shows the current session user's notes as a horizontal subject strip above a five-column photo
 * grid, either as server notes or as photos found in local album folders, and uploads those local
 * photos. loadSubjects fetches the first server page and the subject names, then ScanThread merges
 * the album folders into subjectList, rebuildList turns each subject's courses into header and
 * photo rows, and tasks posted to the main looper fill both lists. In server mode, further pages
 * come from loadCourseFiles as the grid reaches its bottom, and pageCall holds the single request
 * in flight. In local mode the grid shows each subject's prebuilt rows. Uploads take uploadQueue
 * five rows at a time and delete each sent file, and once the upload window closes after any
 * successful batch, everything reloads.
 */
package com.fenvolio.launcherlibrary.filemanagerlibrary

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.bean.BaseBean
import com.fenvolio.launcherlibrary.bean.NoteBean
import com.fenvolio.launcherlibrary.session.UserSession
import com.fenvolio.launcherlibrary.api.NoteApi
import com.fenvolio.launcherlibrary.api.UploadApi
import com.fenvolio.launcherlibrary.api.callback.ResultCallback
import com.fenvolio.launcherlibrary.filemanagerlibrary.adapter.ChildAdapter
import com.fenvolio.launcherlibrary.filemanagerlibrary.adapter.FolderAdapter
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.Course
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.ListItem
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.Photo
import com.fenvolio.launcherlibrary.filemanagerlibrary.bean.Subject
import com.fenvolio.launcherlibrary.filemanagerlibrary.decoration.ItemSpacing
import com.fenvolio.launcherlibrary.utils.FileUtils
import com.fenvolio.launcherlibrary.utils.ToastUtils
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall
import com.fenvolio.launcherlibrary.utils.log.Logger
import com.fenvolio.launcherlibrary.utils.storage.StorageUtils
import com.google.gson.Gson
import com.squareup.okhttp.Request
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RootActivity:AppCompatActivity() {

    lateinit var folderRecyclerView:RecyclerView//科目列表
    lateinit var childRecyclerView:RecyclerView//笔记列表
    lateinit var loadingView:View//加载中显示
    lateinit var emptyView:View//无数据显示
    lateinit var rightBtn:View//右侧按钮
    lateinit var orderCourseBtn:TextView//按课程排列按钮（排序方式）
    lateinit var cancelBtn:View//取消上传按钮
    lateinit var uploadBtn:View//上传按钮
    lateinit var netBtn:TextView//网络笔记按钮
    lateinit var localBtn:TextView//本地笔记按钮
    private lateinit var uploadControlView:View//上传控制进度的窗口
    lateinit var progressTxt:TextView//当前上传笔记张数
    lateinit var totalTxt:TextView//总笔记张数
    lateinit var progressBar:ProgressBar//进度条
    /**
     * Created in onCreate; other classes can read it but only this activity replaces it.
     */
    var folderAdapter:FolderAdapter? = null
        private set
    lateinit var childAdapter: ChildAdapter

    /**
     * Filled in loadSubjects from the user's subject names, then extended by scanDirectory on the
     * scan thread. Each Subject keeps its local courses and the rows that rebuildList derives from
     * them; server rows are never stored here.
     */
    var subjectList:ArrayList<Subject>? = null//用于展示的data bean
    /**
     * Also picks the order argument sent to NoteApi.queryNotes (2 when true, 1 when false) and
     * which branch rebuildList takes.
     */
    var byCourse:Boolean = true//true：按课程排序,false: 按时间排序（排序方式）
    var isNetMode:Boolean = true//true：显示网络笔记,false: 显示本地笔记（网络或者本地笔记）
    private val imageSuffixes = ".jpeg|.jpg"//图片类型
    /**
     * Replaced by the server's subjects text, or by an empty string if that is missing, in
     * loadSubjects. scanDirectory tests folder names with contains on this whole '|'-joined text,
     * so a match is a substring test, not a comparison against each name.
     */
    private var subjects = "语文|数学|英语"//所有科目（网络获取之后重新赋值）
    /**
     * Photo rows not yet sent: filled by startUpload, read five at a time by uploadNextBatch, and
     * emptied batch by batch in onBatchUploaded.
     */
    private val uploadQueue = ArrayList<ListItem>()//存放上传列表
    /**
     * Holds the latest batch request so that the cancel button can stop it.
     */
    var uploadCall: HttpCall? = null//用于取消文件上传
        private set
    /**
     * The notes page request in flight, null once it has answered; a new request cancels it.
     */
    private var pageCall: HttpCall? = null
    /**
     * Set after any successful batch. hideUploadControl clears it and runs loadSubjects once, so
     * finishing, failing or cancelling after at least one success all trigger a reload.
     */
    var pendingReload = false
    /**
     * The last server page shown for the selected subject. loadNextPage asks for page+1,
     * loadSubjects resets it to 1, and loadCourseFiles sets it only after a successful non-empty
     * answer.
     */
    var page = 1//笔记分页，页数

    /**
     * Starts a full reload by asking the server for page 1 across all courses. It builds
     * subjectList and the header and photo rows, then hands the rows to the scan thread, which
     * adds the local album and shows the result. On success the loading view stays visible until
     * ResultDisplayTask or EmptyResultTask hides it; with no user id the empty view shows at once.
     */
    private fun loadSubjects(){
        loadingView.visibility = View.VISIBLE
        val userSession = UserSession.getCurrent()
        val userId = userSession.userId
        if (userId!=null){
            NoteApi.queryNotes(applicationContext,userId,"全部",1,if (byCourse)2 else 1,object : ResultCallback {
                override fun onFailure(request: Request?, code: Int, e: Exception?) {
                    // The callback can arrive after the activity has started finishing, so views
                    // and toasts are skipped then. The same guard opens every network callback
                    // below.
                    if (isFinishing) {
                        return
                    }
                    loadingView.visibility = View.GONE
                    val err = e?.javaClass?.toString()?:"unknow"
                    val msg = String.format(applicationContext.getString(R.string.error_net_back),err)
                    ToastUtils.showLong(this@RootActivity,msg)
                }

                override fun onSuccess(body: String?) {
                    if (isFinishing) {
                        return
                    }
                    val result = Gson().fromJson(body, NoteBean::class.java)
                    // Only code 1 with data counts as success; any other answer just shows the
                    // server's msg.
                    if (result.code==1&&result.data!=null){
                        val list = ArrayList<ListItem>()
                        subjects = result.data!!.subjects?:""
                        val userSubjects = result.data!!.userSubjects//用户科目
                        subjectList = ArrayList()
                        page = 1//页数初始化
                        var title = ""
                        // Each comma-separated name becomes a Subject with no courses yet, so the
                        // user's subjects appear even without local photos. With null userSubjects
                        // no subject and no row is made here, and the scan alone decides what
                        // shows.
                        val userSubjectNames = userSubjects?.split(",")//用户科目列表
                        if (userSubjectNames!=null&&userSubjectNames.isNotEmpty()){
                            userSubjectNames.forEach {
                                val bean = Subject(it,ArrayList())
                                subjectList!!.add(bean)
                            }
                            result.data!!.list?.forEach {
                                // A header is added whenever the title differs from the previous
                                // row's. Rows titled A, A, B, A give header A with two photos,
                                // header B with one photo, then a second header A. A header's path
                                // is empty, and a photo's path is cdnPath followed by filePath.
                                val itemTitle = if (byCourse)it.course else it.fileDate
                                if (title != itemTitle){
                                    list.add(ListItem(itemTitle,"",0,true,"","",0))
                                    title = itemTitle
                                }
                                list.add(ListItem(it.filePath,result.data!!.cdnPath+it.filePath,0,false,"","",0))
                            }
                        }
                        // Runs even when no server rows were built, so the local album is still
                        // scanned.
                        startScanning(list)

                    } else {
                        loadingView.visibility = View.GONE
                        ToastUtils.showLong(this@RootActivity,result.msg)
                    }
                }
            })
        } else {
            loadingView.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
        }
    }
    //网络笔记分页加载
    private fun loadCourseFiles(course: String, page: Int){
        loadingView.visibility = View.VISIBLE
        val userSession = UserSession.getCurrent()
        val userId = userSession.userId
        if (userId!=null){
            // A page still on its way for another subject or order is dropped.
            pageCall?.cancel()
            pageCall = NoteApi.queryNotes(applicationContext,userId,course,page,if (byCourse)2 else 1, object : ResultCallback {
                override fun onFailure(request: Request?, code: Int, e: Exception?) {
                    if (isFinishing) {
                        return
                    }
                    // Clearing the handle lets loadNextPage ask again after this answer.
                    pageCall = null
                    loadingView.visibility = View.GONE
                    val err = e?.javaClass?.toString()?:"unknow"
                    val msg = String.format(applicationContext.getString(R.string.error_net_back),err)
                    ToastUtils.showLong(this@RootActivity,msg)
                    // Joins the stack frames, each prefixed with a tab and "at" and ended by CRLF,
                    // for Logger.errorLog; a null exception logs only the leading line break.
                    var traceReport = "\r\n"
                    for (error in e?.stackTrace ?: emptyArray()) {
                        traceReport += "\tat " + error + "\r\n"
                    }
                    Logger.errorLog("Exception: $traceReport")
                    // Only a failed first page clears the grid; a failed later page leaves the
                    // rows already shown.
                    if (page==1){
                        showChildList(ArrayList())
                    }
                }

                override fun onSuccess(body: String?) {
                    if (isFinishing) {
                        return
                    }
                    pageCall = null
                    loadingView.visibility = View.GONE
                    val result = Gson().fromJson(body, NoteBean::class.java)
                    if (result.code==1&&result.data!=null){
                        val list = ArrayList<ListItem>()
                        var title = ""
                        var pageData = result.data!!.list
                        // The title starts empty, so the first row of page 1 always gets a header.
                        if (page==1){//第一次加载
                            this@RootActivity.page = page//页数赋值
                            pageData?.forEach {
                                val itemTitle = if (byCourse)it.course else it.fileDate
                                if (title != itemTitle){
                                    list.add(ListItem(itemTitle,"",0,true,"","",0))
                                    title = itemTitle
                                }
                                list.add(ListItem(it.filePath,result.data!!.cdnPath+it.filePath,0,false,"","",0))
                            }
                            this@RootActivity.showChildList(list)
                        }else{//分页
                            // An empty later page returns before the page field changes, so the
                            // next bottom scroll asks for the same page number again.
                            if (pageData==null||pageData.isEmpty()){
                                ToastUtils.showShort(applicationContext,"已到最后")
                                return
                            }else{
                                // Walks back from the last row to the nearest header, so that new
                                // rows continue its group. If the grid ends under header A and the
                                // page brings A, A, B, two photos join the existing A group before
                                // a new header B. Without any header, the title stays empty.
                                var prePos = childAdapter.getItems()!!.size - 1
                                for (i in prePos downTo 0){
                                    if (childAdapter.getItems()!![i].isHeader){
                                        title = childAdapter.getItems()!![i].name
                                        break
                                    }
                                }
                                pageData.forEach {
                                    val itemTitle = if (byCourse)it.course else it.fileDate
                                    if (title != itemTitle){
                                        list.add(ListItem(itemTitle,"",0,true,"","",0))
                                        title = itemTitle
                                    }
                                    list.add(ListItem(it.filePath,result.data!!.cdnPath+it.filePath,0,false,"","",0))
                                }
                                this@RootActivity.page = page//页数赋值
                                submitChildItems(list)
                            }
                        }
                    }else{
                        // A server error leaves the grid and the page number unchanged.
                        ToastUtils.showLong(this@RootActivity,result.msg)
                    }
                }
            })
        }
    }
    //开启线程扫描本地相册
    private fun startScanning(list:ArrayList<ListItem>){
        // Walking the album folders happens on a separate thread; the results come back through
        // the main looper.
        ScanThread(this,list).start()
    }
    //开启线程获取数据
    class ScanThread(
        private val activity:RootActivity,
        private val list:ArrayList<ListItem>
    ):Thread(){
        /**
         * Scans the album, rebuilds the rows, then posts a task to the main looper, because views
         * may only be touched there. If the scan leaves no subject at all, it posts the
         * empty-state task and skips the rebuild.
         */
        override fun run() {
            try {
                // The album root comes from StorageUtils.buildPath with two fixed folder names.
                val rootFile = File(StorageUtils.buildPath(activity.applicationContext,"爱学派","爱学派相册"))//相册路径
                activity.scanDirectory(rootFile)
                if (activity.subjectList.isNullOrEmpty()){
                    Handler(Looper.getMainLooper()).post(EmptyResultTask(this))
                    return
                }
            }catch (e:Exception){
                //扫描失败时仍按已有数据展示
            }
            // Any exception from the scan falls through to here, so whatever was merged before it
            // is still shown. rebuildList and scanDirectory are both @Synchronized on the
            // activity, so this rebuild cannot overlap a sort-change rebuild on the main thread.
            activity.rebuildList()
            Handler(Looper.getMainLooper()).post(ResultDisplayTask(this))
        }

        //更新UI
        private class ResultDisplayTask(val task:ScanThread):Runnable{
            override fun run() {
                // Fills the subject strip first, then the grid. Server mode shows the rows passed
                // to the thread; local mode shows the selected subject's local rows, which relies
                // on the adapter having a selection after setSubjects.
                task.activity.loadingView.visibility = View.GONE
                val subjects = task.activity.subjectList
                if (subjects!=null&&subjects.isNotEmpty()){
                    task.activity.folderRecyclerView.visibility = View.VISIBLE
                    task.activity.folderAdapter?.setSubjects(subjects)
                    if (task.activity.isNetMode){
                        task.activity.showChildList(task.list)
                    }else{
                        task.activity.showChildList(task.activity.folderAdapter!!.getSelectedSubject()!!.items)
                    }
                }else{
                    task.activity.emptyView.visibility = View.VISIBLE
                }
            }
        }

        //无数据时更新UI
        private class EmptyResultTask(val task:ScanThread):Runnable{
            override fun run() {
                // Clears the spinner and shows the empty view when no subject exists at all.
                task.activity.loadingView.visibility = View.GONE
                task.activity.emptyView.visibility = View.VISIBLE
            }
        }
    }
    //扫描本地文件（手机相册）
    @Synchronized
    private fun scanDirectory(root: File){
        // Reads two layouts under the album root. In the first, root/subject/images becomes one
        // fixed-name course; in the second, root/periodId/subject/course/images gives one course
        // per course folder. Only direct files at the last level are read, and isImageFile filters
        // out anything else.
        val files = root.listFiles()
        if (files!=null&&files.isNotEmpty()){
            val session = UserSession.getCurrent()
            // Without a period id in the session the fallback is -10, so then only a folder named
            // "-10" takes the second layout.
            val periodID = session.periodId?:-10L
            files.forEach { file->
                if (subjects.contains(file.name)){
                    val photoFiles = file.listFiles()//文件夹内文件
                    if (photoFiles!=null&&photoFiles.isNotEmpty()){
                        val photos = ArrayList<Photo>()//用于存储图片
                        photoFiles.forEach {photo->
                            if (isImageFile(photo)){
                                photo.apply {
                                    photos.add(Photo(name,absolutePath,lastModified()))
                                }
                            }
                        }
                        if (photos.isNotEmpty()){
                            // The fixed-name course has time -1, so in rebuildList every course
                            // with a non-negative folder time places its header before this one.
                            val course = Course("无课程", -1,photos)//无课程分组
                            var isNew = true;
                            // The course joins each subject with the same name; a name not yet
                            // known becomes a new subject at the end, after the server's subjects.
                            subjectList!!.forEach {subject->
                                if (file.name == subject.name){
                                    subject.courses.add(course)
                                    isNew = false
                                }
                            }
                            //新增科目
                            if (isNew){
                                val courses = ArrayList<Course>()
                                courses.add(course)
                                subjectList!!.add(Subject(file.name,courses))
                            }
                        }
                    }
                }else if (file.name.toLongOrNull() == periodID){
                    val subjectFolders = file.listFiles()
                    if (subjectFolders!=null&&subjectFolders.isNotEmpty()){
                        subjectFolders.forEach {subjectFolder->
                            if (subjects.contains(subjectFolder.name)){
                                val courseFolders = subjectFolder.listFiles()
                                if (courseFolders!=null&&courseFolders.isNotEmpty()){
                                    val courses = ArrayList<Course>()
                                    courseFolders.forEach {courseFolder->
                                        val imageFiles = courseFolder.listFiles()
                                        if (imageFiles!=null&&imageFiles.isNotEmpty()){
                                            val photos = ArrayList<Photo>()//用于存放孙级目录的图片
                                            imageFiles.forEach {image->
                                                if (isImageFile(image)){
                                                    image.apply {
                                                        photos.add(Photo(name,absolutePath,lastModified()))
                                                    }
                                                }
                                            }
                                            if (photos.isNotEmpty()){
                                                // Each course is timed by its folder's lastModified,
                                                // which rebuildList uses to order course headers
                                                // newest first.
                                                courses.add(Course(courseFolder.name,courseFolder.lastModified(),photos))
                                            }
                                        }
                                    }
                                    if (courses.isNotEmpty()){
                                        var isNew = true;
                                        subjectList!!.forEach { subject->
                                            if (subjectFolder.name == subject.name){
                                                subject.courses.addAll(courses)
                                                isNew = false
                                            }
                                        }
                                        if (isNew){
                                            subjectList!!.add(Subject(subjectFolder.name,courses))
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
        }
    }
    //判断图片类型
    private fun isImageFile(file: File):Boolean{
        // The suffix runs from the first dot, and the test is a substring check on the suffix
        // list. So "a.jpg" gives ".jpg" and passes, "a.JPG" fails on case, and "a.b.jpg" gives
        // ".b.jpg" and fails.
        if (file.isFile){
            val index = file.name.indexOf(".")
            if (index==-1){
                return false
            }else{
                val fileSuffix = file.name.substring(index)
                return imageSuffixes.contains(fileSuffix)
            }
        }else{
            return false
        }
    }
    //组建结构
    @Synchronized
    private fun rebuildList(){
        // Rebuilds every subject's local items from its courses. It runs on the scan thread and
        // again on the main thread when the sort order changes, one at a time and never during
        // scanDirectory.
        subjectList?.forEach {subject->
            subject.items.clear()
            // By-course mode keeps course headers newest first, each followed by its own photos,
            // newest first.
            if (byCourse){
                val items = ArrayList<ListItem>()
                var lastHeaderIndex = 0
                subject.courses.forEach {course->
                    if (items.isEmpty()){//判断容器是否有值
                        val last = ListItem(
                                name = course.name,
                                path = "",
                                time = course.time,
                                isHeader = true,
                                subject = subject.name,
                                course = course.name,
                                lastTime = course.time
                        )
                        items.add(last)
                    }else{
                        val item = ListItem(
                            name = course.name,
                            path = "",
                            time = course.time,
                            isHeader = true,
                            subject = subject.name,
                            course = course.name,
                            lastTime = course.time
                        )
                        // A new header goes before the first header with a smaller time, or at the
                        // end. With headers at times 300 then 500, the 500 header takes index 0;
                        // an equal time goes after the existing header.
                        var insertIndex = -1;
                        val count = items.size;
                        for (i in 0 until count){
                            if (items[i].isHeader&&item.time > items[i].time){
                                insertIndex = i
                                break
                            }
                        }
                        if (insertIndex==-1){//未找到插入位置，添加到末尾（按时间降序排序）
                            items.add(item)
                            // lastHeaderIndex marks the header of the course being filled, so its
                            // photos are placed only after it.
                            lastHeaderIndex = items.size - 1
                        }else{
                            lastHeaderIndex = insertIndex
                            items.add(insertIndex,item)
                        }
                    }
                    course.photos.forEach { photo ->
                        val photoItem = ListItem(
                            name = photo.name,
                            path = photo.path,
                            time = photo.time,
                            isHeader = false,
                            subject = subject.name,
                            course = course.name,
                            lastTime = course.time
                        )
                        // A photo goes before the next header or before the first older photo
                        // after its own header. Under header H, photos with times 10 then 30 give
                        // H, 30, 10; if nothing qualifies, the photo is appended.
                        var insertIndex = -1;
                        val count = items.size;
                        for (i in 0 until count) {
                            if (i>lastHeaderIndex&&(items[i].isHeader || photoItem.time > items[i].time)) {//找到插入位置，跳出排序
                                insertIndex = i
                                break
                            }
                        }
                        if (insertIndex==-1) {//未找到插入位置，添加到末尾（按时间降序排序）
                            items.add(photoItem)
                        } else {
                            items.add(insertIndex, photoItem)
                        }
                    }
                }
                subject.items = items
            }else{
                // By-time mode ignores courses for grouping: all photos are sorted newest first
                // and then split into days.
                val items = ArrayList<ListItem>()
                subject.courses.forEach { course->
                    course.photos.forEach {photo->
                        if (items.isEmpty()){
                            val photoItem = ListItem(
                                name = photo.name,
                                path = photo.path,
                                time = photo.time,
                                isHeader = false,
                                subject = subject.name,
                                course = course.name,
                                lastTime = course.time
                            )
                            items.add(photoItem)
                        }else{
                            val item = ListItem(
                                name = photo.name,
                                path = photo.path,
                                time = photo.time,
                                isHeader = false,
                                subject = subject.name,
                                course = course.name,
                                lastTime = course.time
                            )
                            var insertIndex = -1;
                            val count = items.size;
                            // Insertion stops at the first older photo, so a photo with an equal
                            // time lands after the existing ones.
                            for (i in 0 until count){
                                if (item.time > items[i].time) {//跳出循环
                                    insertIndex = i
                                    break
                                }
                            }
                            if (insertIndex==-1) {//未找到插入位置，添加到末尾（按时间降序排序）
                                items.add(item)
                            } else {
                                items.add(insertIndex, item)
                            }
                        }
                    }
                }
                //组建结构（按照时间排序）
                var time = ""
                // Adds a header whenever the calendar day changes. The day is formatted as
                // yyyy-MM-dd in the default time zone, and the header takes the first photo's time
                // and has empty subject and course fields.
                val lastIterator = items.iterator()
                while (lastIterator.hasNext()){
                    val item = lastIterator.next()
                    val diffTime = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(item.time))
                    if (time!=diffTime){
                        val header = ListItem(name = diffTime,path = "",time = item.time,isHeader = true,subject = "",course = "",lastTime = 0)
                        subject.items.add(header)
                        subject.items.add(item)
                        time = diffTime
                    }else{
                        subject.items.add(item)
                    }
                }
            }
        }
    }
    //显示笔记列表
    private fun showChildList(items:ArrayList<ListItem>){
        // Replaces the adapter's rows, passing the current mode, and scrolls back to the top. The
        // empty view follows what the adapter reports after the call, not the argument.
        childAdapter.setItems(items,isNetMode)
        childRecyclerView.scrollToPosition(0)//滚动到指定位置（重置列表）
        if (childAdapter.getItems()!!.isEmpty()){
            emptyView.visibility = View.VISIBLE
        }else{
            emptyView.visibility = View.GONE
        }
    }
    //动态展示数据
    private fun submitChildItems(items:List<ListItem>){
        // Used only for server pages after the first, with rows already grouped against the grid's
        // last header.
        childAdapter.submitItems(items)
    }
    //控制展示进度窗口隐藏
    private fun hideUploadControl() {
        // Every end of an upload passes through here: all batches sent, a failure, a server error
        // or the cancel button.
        uploadControlView.visibility = View.GONE
        if (pendingReload) {
            pendingReload = false
            loadSubjects()
        }
    }
    //上传文件处理
    @Synchronized
    private fun startUpload() {
        //显示进度窗口
        uploadControlView.visibility = View.VISIBLE
        uploadQueue.clear()
        if (subjectList == null || subjectList!!.isEmpty()) {
            uploadControlView.visibility = View.GONE
            ToastUtils.showShort(this,"笔记已全部上传完成")
            return
        }
        for (subject in subjectList!!) {//列表为本地相册文件夹图片数据集合
            // These rows come from rebuildList, so either sort order yields the same set of local
            // photos.
            for (item in subject.items) {
                if (item.isHeader) {
                    continue
                }
                uploadQueue.add(item)
            }
        }
        //展示进度窗口文本
        progressTxt.text = "0"
        totalTxt.text = "${uploadQueue.size}"
        progressBar.setProgress(0)
        uploadNextBatch()//上传文件
    }
    //循环上传文件
    private fun uploadNextBatch() {
        //数据中图片上传完毕
        if (uploadQueue.size==0) {
            hideUploadControl()
            ToastUtils.showShort(this,"笔记已全部上传完成")
            return
        }
        //创建批量上传文件列表
        val files = ArrayList<ListItem>()
        // Takes the first five rows of the queue in order, so twelve rows go out as requests of 5,
        // 5 and 2. Each success triggers the next request through onBatchUploaded, so only one
        // batch is ever in flight.
        for (item in uploadQueue) {
            files.add(item)
            if (files.size==5) {//一次性上传5个
                break
            }
        }
        uploadCall = UploadApi.uploadFiles(applicationContext,files, object : ResultCallback {
            override fun onFailure(request: Request?, code: Int, e: Exception?) {
                if (isFinishing) {
                    return
                }
                // A failure stops the chain; batches already sent stay deleted, and the page
                // reloads if pendingReload was set.
                hideUploadControl()
                val err = e?.javaClass?.toString() ?: "unknow"
                val msg = String.format(applicationContext.getString(R.string.error_net_back), err)
                ToastUtils.showLong(this@RootActivity, msg)
            }

            override fun onSuccess(body: String?) {
                if (isFinishing) {
                    return
                }
                val result = Gson().fromJson(body, BaseBean::class.java)
                // Success needs code 1 and non-null data; anything else ends the upload with the
                // server's msg.
                if (result.code==1&&result.data != null) {
                    pendingReload = true
                    onBatchUploaded(files)
                } else {
                    hideUploadControl()
                    ToastUtils.showLong(this@RootActivity, result.msg)
                }
            }
        })
    }

    /**
     * Deletes each sent file by its local path and drops the batch from the queue. Progress is the
     * total minus what remains: with 12 total and 7 left it shows 5, and the bar gets 5 * 100.0 /
     * 12 = 41.67, truncated to 41.
     */
    private fun onBatchUploaded(batch: ArrayList<ListItem>) {
        batch.forEach {
            FileUtils.delete(it.path)
        }
        uploadQueue.removeAll(batch)
        // 总张数
        val total = try {
            // Unparsable text counts as a total of 0, which forces the progress to 0.
            totalTxt.text.toString().toInt()
        } catch (e: Exception) {
            0
        }
        // 新的进度
        var progress = 0
        progress = if (total==0) 0 else total - uploadQueue.size// 已上传的张数=总数-剩下的数
        if (progress < 0) {
            progress = 0
        }
        // 显示进度
        progressTxt.text = progress.toString()
        progressBar.setProgress( if(progress==0) 0 else (progress * 100.0 / total).toInt())
        uploadNextBatch()//进行下一次批量上传
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1009 is the request code used when opening ImgActivity from the grid. On result code 101
        // this screen starts a fresh copy of itself and finishes, so the scan and the server load
        // run again.
        super.onActivityResult(requestCode, resultCode, data)
        //删除图片后重新打开页面
        if (requestCode == 1009 && resultCode == 101){
            startActivity(Intent(applicationContext,RootActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Binds the views, wires the buttons and both lists, then calls loadSubjects last, so the
        // adapters exist before any callback arrives.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fml_activity_folder)
        folderRecyclerView = findViewById(R.id.folderRecyclerView)
        childRecyclerView = findViewById(R.id.childRecyclerView)
        loadingView = findViewById(R.id.loadingView)
        emptyView = findViewById(R.id.emptyView)
        rightBtn = findViewById(R.id.rightBtn)
        val titleView: TextView = findViewById(R.id.titleView)//标题
        orderCourseBtn = findViewById(R.id.orderCourseBtn)
        cancelBtn = findViewById(R.id.cancelBtn)
        uploadBtn = findViewById(R.id.uploadBtn)
        uploadBtn.visibility = View.VISIBLE
        netBtn = findViewById(R.id.netBtn)
        localBtn = findViewById(R.id.localBtn)
        uploadControlView = findViewById(R.id.uploadControlView)
        progressTxt = findViewById(R.id.progressTxt)
        totalTxt = findViewById(R.id.totalTxt)
        progressBar = findViewById(R.id.progressBar)

        //按钮绑定事件
        netBtn.setOnClickListener {//网络笔记按钮
            // Restyles both toggles, then loads page 1 for the selected subject. Before any
            // subject has loaded, only the styling changes.
            isNetMode = true
            netBtn.setTextColor(resources.getColor(R.color.font_white))
            netBtn.setBackgroundResource(R.drawable.bg_blue_r26)
            localBtn.setTextColor(resources.getColor(R.color.font_dark_light))
            localBtn.setBackground(null)
            //科目加载失败处理
            if (folderAdapter?.getSelectedSubject()==null){
                return@setOnClickListener
            }
            //网络笔记加载（分页加载）
            loadCourseFiles(folderAdapter?.getSelectedSubject()!!.name,1)
        }
        localBtn.setOnClickListener {//本地笔记按钮
            // Shows the selected subject's stored local rows without any request.
            isNetMode = false
            localBtn.setTextColor(resources.getColor(R.color.font_white))
            localBtn.setBackgroundResource(R.drawable.bg_blue_r26)
            netBtn.setTextColor(resources.getColor(R.color.font_dark_light))
            netBtn.setBackground(null)
            //科目加载失败处理
            if (folderAdapter?.getSelectedSubject()==null){
                return@setOnClickListener
            }
            //本地笔记加载
            showChildList(folderAdapter!!.getSelectedSubject()!!.items)
        }
        uploadBtn.setOnClickListener {//上传文件按钮
            startUpload()
        }

        cancelBtn.setOnClickListener {//取消上传按钮
            // After cancelling, hideUploadControl still reloads the page if any batch had already
            // succeeded.
            uploadCall?.cancel()
            hideUploadControl()
        }
        orderCourseBtn.setOnClickListener {//文件排列方式（按课程，按时间）
            // The local rows are rebuilt for either choice, so they match the new order even in
            // server mode. Server mode then asks for page 1 again, because the order argument has
            // changed.
            val popup = OrderPopup(applicationContext)
            popup.setOnSelectedListener(object : OrderPopup.OnOrderSelectedListener{
                override fun onSelected(type: Int) {//type => 1:按课程排序，2:按时间排序
                    if (type==1){
                        orderCourseBtn.text = "按课程"
                        byCourse = true
                        rebuildList()
                        if (folderAdapter?.getSelectedSubject()==null){
                            return
                        }
                    }else{
                        orderCourseBtn.text = "按时间"
                        byCourse = false
                        rebuildList()
                        if (folderAdapter?.getSelectedSubject()==null){
                            return
                        }
                    }
                    //展示列表（区分网络笔记还是本地笔记）
                    if (isNetMode){
                        loadCourseFiles(folderAdapter?.getSelectedSubject()!!.name,1)
                    }else{
                        showChildList(folderAdapter!!.getSelectedSubject()!!.items)
                    }
                }

                override fun onDismiss() {
                }
            })
            // Opens the popup with the current order marked, 1 for by course and 2 for by time.
            popup.show(orderCourseBtn,if (byCourse)1 else 2)
        }
        rightBtn.setOnClickListener {//右侧控制（科目过多时展示）
            // Scrolls the subject strip so that the item just before the selected one is brought
            // into view; nothing moves when the first subject is selected.
            if (folderAdapter!=null){
                if (folderAdapter!!.getSelectedPosition()>0){
                    folderRecyclerView.scrollToPosition(folderAdapter!!.getSelectedPosition()-1)
                }
            }
        }
        //初始化照片（子文件）适配器
        childAdapter = ChildAdapter(applicationContext)
        childAdapter.setOnItemClickListener(object : ChildAdapter.OnItemClickListener{
            override fun onItemClick(data: ListItem) {//点击回调（跳转Activity）
                // Headers are not clickable; a photo opens ImgActivity with deletion allowed, and
                // the result is handled in onActivityResult.
                if (data.isHeader){
                    return
                }
                val intent = Intent(applicationContext,ImgActivity::class.java)
                intent.putExtra("path",data.path)
                intent.putExtra("canDelete",true)
                startActivityForResult(intent,1009)
            }
        })
        //设置网格布局管理器
        val gridLayoutManager = GridLayoutManager(applicationContext,5)//每行5列
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                return if (childAdapter.isHeader(position)) 5 else 1
            }
        })
        //设置网格布局
        childRecyclerView.setLayoutManager(gridLayoutManager)
        childRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Fires on each scroll event while the grid cannot scroll further down.
                // loadNextPage filters out local mode, an empty grid, a missing selection and a
                // page still on its way.
                if (!childRecyclerView.canScrollVertically(1)) {
                    loadNextPage()//滑动到底部，分页加载数据
                }
            }
        })
        //绘制间隔线
        val space = resources.getDimension(R.dimen.dt_4)
        // Uses the same dimension for the bottom and left gaps between cells.
        childRecyclerView.addItemDecoration(ItemSpacing(bottom = space.toInt(), left = space.toInt()))

        childRecyclerView.setAdapter(childAdapter)

        //科目（文件夹）列表数据适配
        folderAdapter = FolderAdapter(applicationContext)
        folderAdapter?.setOnItemClickListener(object : FolderAdapter.OnItemClickListener {
            override fun onItemClick(item: Subject) {
                // Tapping a subject in server mode fetches its page 1; in local mode it shows the
                // subject's rows directly.
                if (isNetMode){
                    loadCourseFiles(item.name, 1)
                }else{
                    showChildList(item.items)
                }
            }
        })
        //科目列表横向排列
        val folderLayoutManager = LinearLayoutManager(applicationContext).apply {
            setOrientation(RecyclerView.HORIZONTAL)
        }
        folderRecyclerView.setLayoutManager(folderLayoutManager)
        folderRecyclerView.setAdapter(folderAdapter)

        //启动加载
        loadSubjects()
    }
    //分页加载处理
    private fun loadNextPage(){
        // Runs only in server mode with a selected subject and a non-empty grid. The pageCall
        // check stops the repeated scroll events at the bottom from stacking requests while one
        // page is still on its way.
        if (!isNetMode){
            return
        }
        if (folderAdapter?.getSelectedSubject()==null){
            return
        }
        if (childAdapter.getItems()==null||childAdapter.getItems()!!.isEmpty()){
            return
        }
        if (pageCall!=null){
            return
        }
        loadCourseFiles(folderAdapter?.getSelectedSubject()!!.name,page+1)
    }
    //返回
    fun exit(view: View){
        // Closes this screen.
        finish()
    }
}
