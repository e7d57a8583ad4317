/*
 * Drives the home screen. It reads a signed token from a content provider and logs in again when
 * that token names a different user than the stored one. Otherwise it fills the view from the
 * stored user and picks an authority check, a full user sync or a plain refresh. Network results
 * are written to the user and module repositories and then go through refresh, which counts
 * modules and apps off the main thread and posts page setup to the main looper. reloadData uses
 * the class ids that refresh caches and retries every five seconds until a class is found. onPause
 * depends on a timer that only onResume creates.
 */
package com.fenvolio.launcherlibrary.page.home

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.request.AccountApi
import com.fenvolio.launcherlibrary.request.CommonApi
import com.fenvolio.launcherlibrary.request.ResultChecker
import com.fenvolio.launcherlibrary.http.callback.ResponseCallback
import com.fenvolio.launcherlibrary.bean.AuthorityBean
import com.fenvolio.launcherlibrary.bean.LgTokenBean
import com.fenvolio.launcherlibrary.bean.LoginBean
import com.fenvolio.launcherlibrary.bean.PclassInfo
import com.fenvolio.launcherlibrary.classonline.OnFindClassListener
import com.fenvolio.launcherlibrary.classonline.PclassFinder
import com.fenvolio.launcherlibrary.constants.PrefKeys
import com.fenvolio.launcherlibrary.db.DbManager
import com.fenvolio.launcherlibrary.update.UpdateChecker
import com.fenvolio.launcherlibrary.utils.DeviceUtils
import com.fenvolio.launcherlibrary.utils.NetworkUtils
import com.fenvolio.launcherlibrary.utils.TimeGuard
import com.fenvolio.launcherlibrary.utils.ToastUtils
import com.fenvolio.launcherlibrary.utils.apps.AppLauncher
import com.fenvolio.launcherlibrary.utils.apps.InstalledApps
import com.fenvolio.launcherlibrary.utils.crypto.Base64Utils
import com.fenvolio.launcherlibrary.utils.crypto.DesCipher
import com.fenvolio.launcherlibrary.utils.crypto.DesCoder
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall
import com.fenvolio.launcherlibrary.utils.log.Logger
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs
import com.google.gson.Gson
import com.squareup.okhttp.Request
import java.security.MessageDigest
import java.util.Timer
import java.util.TimerTask

/**
 * 主界面的Presenter
 */

class HomePresenter(val view: HomeContract.HomeView) : HomeContract.HomePresenter {

    /**
     * Created again in every onResume and cancelled in onPause, so onPause must come after
     * onResume: reading this lateinit field before its first assignment throws.
     */
    private lateinit var timer: Timer
    /**
     * Pending authority request. fetchAuthority cancels any earlier one first, and both callbacks
     * reset it to null, so at most one is in flight.
     */
    private var authorityCall: HttpCall? = null
    /**
     * Pending user-sync request, handled the same way as authorityCall by syncUser and its
     * callbacks.
     */
    private var syncCall: HttpCall? = null
    /**
     * Comma-separated class ids of the current user, split into an array. refresh sets it,
     * reloadData reads it or fills it as a fallback, and onLogout clears it.
     */
    var classIds: Array<String>? = null
    /**
     * Keeps reloadData to one class lookup at a time. It is set just before findPclass and cleared
     * on onFound or when a delayed retry fires.
     */
    var loading = false

    init {
        // The presenter registers itself with its view as soon as it is constructed.
        view.setPresenter(this)
    }

    override fun start() {
        view.initFirstPage()
        view.setPhotoClickListener()
    }

    override fun onResume() {
        // A cancelled Timer cannot be scheduled again, so each resume needs a new one.
        timer = Timer()
        // Delay 0 and period 5000 mean the Wi-Fi name is read at once and then every five seconds,
        // on the timer's own thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                val ssid = NetworkUtils.getWifiSsid(view.getActivity().applicationContext)
                Logger.testLog("TTTTTTTTTTTT $ssid")
                view.setWifiName(ssid)
            }
        }, 0, 5000)
    }

    override fun onPause() {
        timer.cancel()
    }

    override fun loadData() {
        // The content provider query and the database reads block, so the whole load runs on a new
        // thread.
        object : Thread() {
            override fun run() {
                var username: String? = null
                var password: String? = null
                val path = "content://com.fenvolio.lclogin.LoginContentProvider/token"
                val uri = Uri.parse(path)
                val cursor = view.getActivity().contentResolver.query(uri, arrayOf("tag_time", "tag_token",
                        "tag_sign"),
                        null, null, null)
                // A null or empty cursor leaves username and password null, so the code falls
                // through to the stored user.
                if (cursor != null && cursor.moveToFirst()) {
                    val tag_time = cursor.getString(cursor.getColumnIndex("tag_time"))
                    val tag_token = cursor.getString(cursor.getColumnIndex("tag_token"))
                    val tag_sign = cursor.getString(cursor.getColumnIndex("tag_sign"))
                    // Signature check: tag_token followed by tag_time, for example "AB" and "12"
                    // giving "AB12", is hashed with MD5 as UTF-8 and Base64-encoded. The token is
                    // decrypted only when the result equals tag_sign.
                    val md5 = MessageDigest.getInstance("MD5")
                    val tag = tag_token + tag_time
                    val token = md5.digest(tag.toByteArray(charset("utf-8")))
                    val signature = Base64Utils.toBase64String(token)
                    if (tag_sign == signature) { //签名校验成功
                        val result = DesCipher(view.getActivity().getString(R.string.des_key)).decryptFromHex(tag_token)
                        var lgTokenBean: LgTokenBean? = null
                        // Unparsable JSON leaves lgTokenBean null, so no credentials are taken
                        // from the provider.
                        try {
                            lgTokenBean = Gson().fromJson(result, LgTokenBean::class.java)
                        } catch (e: Exception) {

                        }

                        username = lgTokenBean?.name
                        password = lgTokenBean?.password
                        Logger.testLog("A4")
                    }
                }
                cursor?.close()
                val user = DbManager.INSTANCE.getUserRepository().currentUser
                // Login runs only when the provider gave both credentials and there is no stored
                // user, or the stored login name differs. The early return is there because
                // login's success path already calls refresh.
                if (username != null && password != null) {
                    if (user == null || user.loginName != username) {
                        login(username, password)
                        return
                    }
                }
                if (user != null) {
                    view.setSchoolName(user.schoolName)
                    view.setUserName(user.realName)
                    view.setAvatar(user.photo)
                    // The authority check runs only when tryLongLock returns false.
                    val authorityCheckLock = TimeGuard.tryLongLock()
                    if (!authorityCheckLock) {
                        fetchAuthority()
                    }
                    // On the first launch of the day, syncUser runs, and its success path ends in
                    // refresh. On later launches refresh runs directly.
                    if (TimeGuard.isFirstLaunchToday(view.getActivity())) {
                        syncUser()
                    } else {
                        refresh()
                    }

                } else {
                    // There is no stored user and no usable provider credentials, so the view is
                    // sent to logout.
                    view.logout()
                }
            }
        }.start()
    }

    fun login(username: String, pwd: String) {
        // The loading indicator stays up until the success path posts hideLoading, or until the
        // failure and error paths call it.
        view.showLoading()
        val responseCallback = object : ResponseCallback() {
            override fun onSuccess(response: String?) {
                // Responses that arrive after the activity starts finishing are ignored.
                if (view.isActivityFinishing()) {
                    return
                }
                val loginBean = Gson().fromJson(response, LoginBean::class.java)
                val checkResult = ResultChecker.INSTANCE.checkResult(view.getActivity(), loginBean)
                if (checkResult) {
                    // data is treated as non-null because checkResult has passed.
                    val user = loginBean.data!!
                    // Preference and database writes run on a worker thread, away from the network
                    // callback.
                    object : Thread() {
                        override fun run() {
                            SharedPrefs.putInt(view.getActivity(), PrefKeys.ConfigKeys.INSTANCE.httpPrefixKey,
                                    user.isHttps)
                            SharedPrefs.putLong(view.getActivity(), PrefKeys.CheckTimeKeys.INSTANCE.authorityCheckTimeKey, user.time)
                            // The stored password is encrypted by DesCoder with the des_key string
                            // resource. reLogin decrypts it with the same key.
                            user.password = DesCoder.encrypt(pwd, view.getActivity().getString(R.string.des_key))
                            user.loginName = username
                            // Clearing before saving leaves exactly this user in the repository.
                            // The modules are also replaced entirely by user.list.
                            DbManager.INSTANCE.getUserRepository().clearUsers()
                            DbManager.INSTANCE.getUserRepository().saveUser(user)
                            DbManager.INSTANCE.getModuleRepository().clearModules()
                            for (module in user.list) {
                                DbManager.INSTANCE.getModuleRepository().saveModule(module)
                            }
                            // View work is posted to the main looper because this block runs on
                            // the worker thread. reloadData is only started when the view has no
                            // data loaded yet.
                            Handler(Looper.getMainLooper()).post {
                                view.hideLoading()
                                refresh()
                                view.refreshFragments()
                                if (!view.isDataLoaded()) {
                                    reloadData()
                                }
                            }
                        }
                    }.start()

                } else {
                    // A failed result check sends the view to logout and removes the loading
                    // indicator.
                    if (view.isActivityFinishing()) {
                        return
                    }
                    view.logout()
                    view.hideLoading()
                }
            }

            override fun handleError(request: Request?, exception: Exception?) {
                if (view.isActivityFinishing()) {
                    return
                }
                view.logout()
                view.hideLoading()
                // The toast shows the exception's class name, or "unknow" when no exception was
                // given.
                val e = exception?.javaClass?.toString() ?: "unknow"
                ToastUtils.showLong(view.getActivity(), String.format(view.getActivity().getString(R.string.error_net_back), e))
            }
        }

        // isDataLoaded chooses between the two login endpoints.
        if (view.isDataLoaded()) {
            AccountApi.INSTANCE.login(view.getActivity(), username, pwd, responseCallback)
        } else {
            AccountApi.INSTANCE.loginAlternate(view.getActivity(), username, pwd, responseCallback)
        }

    }

    /**
     * Sends the access token and the last check time, and returns silently when there is no token.
     * On success it stores the returned time, and a non-positive code with a message clears the
     * users and logs out. A 401 error triggers reLogin.
     */
    fun fetchAuthority() {
        authorityCall?.cancel()
        val lastCheckTime = SharedPrefs.getLong(view.getActivity().applicationContext, PrefKeys.CheckTimeKeys.INSTANCE.authorityCheckTimeKey)
        val token = DbManager.INSTANCE.getUserRepository().currentAccessToken ?: return
        authorityCall = AccountApi.INSTANCE.checkAuthority(view.getActivity().applicationContext, token
                , lastCheckTime, object : ResponseCallback() {
            override fun onSuccess(response: String?) {
                Logger.testLog(response.toString())
                view.hideBlock()
                authorityCall = null
                val checkTokenBean = Gson().fromJson(response, AuthorityBean::class.java)
                if (checkTokenBean.data != null) {
                    SharedPrefs.putLong(view.getActivity().applicationContext, PrefKeys.CheckTimeKeys.INSTANCE.authorityCheckTimeKey, checkTokenBean.data!!.time)
                }
                // A code of zero or below with no message changes nothing except the stored check
                // time.
                if (checkTokenBean.code <= 0) {
                    if (checkTokenBean.msg != null) {
                        DbManager.INSTANCE.getUserRepository().clearUsers()
                        if (!view.isActivityFinishing()) {
                            view.logout()
                        }
                        ToastUtils.showLong(view.getActivity().applicationContext, checkTokenBean.msg)
                    }
                }
            }

            override fun onError(request: Request?, code: Int, exception: Exception?) {
                view.hideBlock()
                authorityCall = null
                Logger.testLog("e $exception  code $code")
                // Only 401 is acted on. Every other error code is just logged.
                when (code) {
                    401 -> reLogin()
                }
            }
        })
    }

    /**
     * Fetches fresh user data with the access token, and returns silently when there is none. It
     * replaces the stored modules, hands update responses to UpdateChecker, or logs out, depending
     * on the result code.
     */
    fun syncUser() {
        syncCall?.cancel()
        val token = DbManager.INSTANCE.getUserRepository().currentAccessToken ?: return
        syncCall = CommonApi.INSTANCE.getWithToken(view.getActivity().applicationContext, token, object : ResponseCallback() {

            override fun onSuccess(response: String?) {
                Logger.testLog(response.toString())
                syncCall = null
                // A response that cannot be parsed ends the callback early, so refresh is skipped.
                val loginBean = try {
                    Gson().fromJson(response, LoginBean::class.java)
                } catch (e: Exception) {
                    return
                }

                when {
                    // Code 10001 is checked before the code > 0 branch because it is positive too.
                    // The raw response goes to UpdateChecker, and the modules are left unchanged.
                    loginBean.code == 10001 -> //需要更新
                        UpdateChecker(view.getActivity(), null).handleJson(response)
                    loginBean.code > 0 -> {
                        val user = loginBean.data
                        // Modules are replaced only when both data and its list are non-null.
                        // Otherwise the existing modules stay.
                        if (user != null && user.list != null) {
                            DbManager.INSTANCE.getModuleRepository().clearModules()
                            for (module in user.list) {
                                DbManager.INSTANCE.getModuleRepository().saveModule(module)
                            }
                        }
                    }
                    // A code of exactly 0 matches no branch.
                    loginBean.code < 0 -> {
                        DbManager.INSTANCE.getUserRepository().clearUsers()
                        if (!view.isActivityFinishing()) {
                            view.logout()
                        }
                        ToastUtils.showLong(view.getActivity().applicationContext, loginBean.msg)
                    }
                }

                // Every parsed response ends in refresh, including the logout case, unless the
                // activity is finishing.
                if (!view.isActivityFinishing()) {
                    refresh()
                }

            }

            override fun handleError(request: Request?, exception: Exception?) {
                syncCall = null
                Logger.testLog("e $exception")
            }
        })
    }

    /**
     * Logs in again with the stored login name and the decrypted stored password. It does nothing
     * when there is no stored user or the activity is finishing.
     */
    fun reLogin() {
        if (view.isActivityFinishing()) {
            return
        }
        val user = DbManager.INSTANCE.getUserRepository().currentUser
        if (user != null) {
            val username = user.loginName
            val password = DesCoder.decrypt(user.password, view.getActivity().getString(R.string.des_key))
            login(username, password)
        }
    }

    override fun refresh() {
        // Runs on a new thread because it reads the database. Only setupPages and setupSinglePage
        // are posted to the main looper.
        object : Thread() {
            override fun run() {
                val user = DbManager.INSTANCE.getUserRepository().currentUser
                if (user != null) {
                    view.setSchoolName(user.schoolName)
                    view.setUserName(user.realName)
                    view.setAvatar(user.photo)
                    var classIds: Array<String>? = null
                    try {
                        // If the split throws, classIds is left null, and that null is what gets
                        // cached.
                        classIds = user.classIds.split(",").toTypedArray()
                    } catch (e: Exception) {

                    }

                    this@HomePresenter.classIds = classIds
                    // The isTabletManager check decides which repository query supplies the module
                    // list.
                    val moduleList = if (DeviceUtils.isTabletManager(view.getActivity()))
                        DbManager.INSTANCE.getModuleRepository().findPageNumOneModules()
                    else DbManager.INSTANCE.getModuleRepository().findNonTypeTwoModules()

                    // Worked example: 4 modules on a supported device gives 5. On a tablet
                    // manager, countModules adding 3 makes it 8. On any other device where
                    // isSzwxDevice is false, user-installed app modules are added only once data
                    // is loaded.
                    var count = moduleList.size + if (DeviceUtils.isSupportedDevice(view.getActivity()))
                        1 else 0


                    if (DeviceUtils.isTabletManager(view.getActivity())) {
                        count += InstalledApps.countModules(view.getActivity())
                    } else if (!DeviceUtils.isSzwxDevice(view.getActivity())) {
                        if (view.isDataLoaded()) {
                            count += InstalledApps.countUserModules(view.getActivity())
                        }
                    }
                    // A count of zero falls back to a single page instead of a paged layout.
                    if (count != 0) {
                        Handler(Looper.getMainLooper()).post { view.setupPages(count) }
                    } else {
                        Handler(Looper.getMainLooper()).post { view.setupSinglePage() }
                    }
                }
            }
        }.start()
    }

    override fun onLogout() {
        // Dropping the cache makes the next reloadData read the ids from the current user again.
        classIds = null
    }

    override fun reloadData() {
        // Nothing happens when data is already loaded or a lookup is running.
        if (view.isDataLoaded()) {
            return
        }
        if (loading) {
            return
        }
        // Falls back to the current user's ids. A missing user, an exception or an empty result
        // ends the call with loading still false.
        if (classIds.isNullOrEmpty()) {
            classIds = try {
                DbManager.INSTANCE.getUserRepository().currentUser?.classIds?.split(",")?.toTypedArray()
            } catch (e: Exception) {
                return
            }
            if (classIds.isNullOrEmpty()) {
                return
            }
        }
        // Set before the lookup starts, so calls that arrive meanwhile return at the check above.
        loading = true
        PclassFinder.INSTANCE.findPclass(view.getActivity(), classIds!!, object : OnFindClassListener {
            override fun onNotFound() {
                if (view.isActivityFinishing()) {
                    return
                }
                // Handler() binds to the looper of the thread that delivers this callback. After
                // 5000 ms it clears loading and calls reloadData again, which checks again whether
                // data is loaded.
                Handler().postDelayed({
                    loading = false
                    reloadData()
                }, 5000)
            }

            override fun onFound(pclassInfo: PclassInfo) {
                // loading is cleared before the finishing check, so a later reloadData can search
                // again.
                loading = false
                if (view.isActivityFinishing()) {
                    return
                }
                val currentUser = DbManager.INSTANCE.getUserRepository().currentUser
                if (currentUser != null) {
                    // Launches with the stored jid, the login name and the password as stored,
                    // which is the encrypted form.
                    AppLauncher.instance.launchPclass(view.getActivity(), currentUser.jid, currentUser.loginName,
                            currentUser.password)
                }
            }

            override fun onError(e: Exception) {
                if (view.isActivityFinishing()) {
                    return
                }
                // An error is retried the same way as a miss: after five seconds, with loading
                // cleared first.
                Handler().postDelayed({
                    loading = false
                    reloadData()
                }, 5000)
            }
        })
    }
}
