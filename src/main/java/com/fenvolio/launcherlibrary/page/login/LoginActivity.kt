/*
 * Runs a login screen as the view side of LoginContract: onCreate builds a LoginPresenterImpl and
 * calls load, and the LoginView callbacks set the presenter, bind views, wire input handling and
 * report progress, time and results. showLoading binds every view field and hideLoading wires
 * listeners on those fields, so showLoading has to run first. A login click passes the typed name,
 * the password and the isTch intent extra to presenter.login and keeps the returned HttpCall.
 * onDestroy stops the presenter's timer and cancels that call. Success sets RESULT_OK and
 * finishes, and the back key is consumed so the screen cannot be left with back.
 */
package com.fenvolio.launcherlibrary.page.login

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.base.activity.BaseActivity
import com.fenvolio.launcherlibrary.page.login.LoginContract.LoginPresenter
import com.fenvolio.launcherlibrary.page.login.LoginContract.LoginView
import com.fenvolio.launcherlibrary.utils.ToastUtils
import com.fenvolio.launcherlibrary.utils.http.okHttp.request.HttpCall

/**
 * Login page. presenter is lateinit and set only through showData, so it must be set before a
 * login click or onDestroy reads it.
 */
open class LoginActivity : BaseActivity(), LoginView {

    private lateinit var presenter: LoginPresenter

    private lateinit var timeTxt: TextView
    private lateinit var dateTxt: TextView
    private lateinit var nameEditView: EditText
    private lateinit var pwdEditView: EditText
    private lateinit var clearNameBtn: View
    private lateinit var showPwdBtn: ImageView
    private lateinit var clearPwdBtn: View
    private lateinit var loginBtn: View
    private lateinit var photoView: ImageView
    private lateinit var progressView: View
    private lateinit var baseView: View

    /**
     * Holds the call returned by the latest login click so onDestroy can cancel it; it is null
     * until the first click.
     */
    private var loginRequest: HttpCall?=null


    override fun showData(presenter: LoginPresenter) {
        this.presenter = presenter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // No view field is bound here; binding happens in showLoading.
        LoginPresenterImpl(this).load()
    }


    override fun showLoading() {
        // Binds every lateinit view. hideLoading, hideKeyboard, showTime and the progress methods
        // read these fields and throw if they run before this.
        timeTxt = findViewById(R.id.timeTxt)
        dateTxt = findViewById(R.id.dateTxt)
        clearNameBtn = findViewById(R.id.clearNameBtn)
        showPwdBtn = findViewById(R.id.showPwdBtn)
        clearPwdBtn = findViewById(R.id.clearPwdBtn)
        nameEditView = findViewById(R.id.nameEditView)
        pwdEditView = findViewById(R.id.pwdEditView)
        loginBtn = findViewById(R.id.loginBtn)
        photoView = findViewById(R.id.photoView)
        progressView = findViewById(R.id.progressView)
        baseView = findViewById(R.id.baseView)
    }


    override fun hideLoading() {

        // Loads the default photo resource, cropped to a circle, into photoView.
        Glide.with(this).load(R.drawable.photo_default).apply(RequestOptions.bitmapTransform(CircleCrop())).into(photoView)

        nameEditView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear button shows only while the field has text. For example, typing "a"
                // shows it; clearNameBtn then sets "", which fires this again and hides it.
                clearNameBtn.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }

        })
        pwdEditView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearPwdBtn.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }

        })

        clearNameBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                nameEditView.setText("")
            }
        })
        clearPwdBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                pwdEditView.setText("")
            }
        })

        showPwdBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Toggles visibility by comparing with the shared HideReturnsTransformationMethod
                // instance. Any other method, such as the password mask, switches to plain text
                // with the open icon, and plain text switches back to the mask with the closed
                // icon.
                if (pwdEditView.transformationMethod != HideReturnsTransformationMethod.getInstance()) {
                    pwdEditView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPwdBtn.setImageResource(R.drawable.icon_login_paswd);
                } else {
                    pwdEditView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPwdBtn.setImageResource(R.drawable.icon_login_paswd_closed);
                }
            }
        })

        // This is read once, with a default of false, and captured by the login listener, so every
        // login click sends the value read here.
        val isTch = intent.getBooleanExtra("isTch",false)

        loginBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The text is not checked here; it goes straight to presenter.login, empty strings
                // included.
                loginRequest = presenter.login(nameEditView.getText().toString(), pwdEditView.getText().toString(),isTch)
            }
        })

        baseView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                hideKeyboard()
            }
        })
    }

    /**
     * 隐藏键盘
     */
    fun hideKeyboard() {
        // Uses the application context from getContext; hiding is requested for each field's
        // window token with flags 0.
        val imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(nameEditView.getWindowToken(), 0)
        imm.hideSoftInputFromWindow(pwdEditView.getWindowToken(), 0)
    }


    override fun onDestroy() {
        super.onDestroy()
        // stopTimer needs presenter to be set. loginRequest is null if login was never clicked,
        // and ?. then skips the cancel.
        presenter.stopTimer()
        loginRequest?.cancel()
    }


    override fun isEmpty(): Boolean {
        // The view counts as empty once the activity is finishing; the message and progress
        // methods return early in that case, so they do not touch a closing screen.
        return this.isFinishing
    }

    override fun showTime(timeStr: String, dateStr: String) {
        // runOnUiThread lets this be called from a non-main thread; the text views are only ever
        // set on the main thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                timeTxt.text = timeStr
                dateTxt.text = dateStr
            }
        })
    }

    override fun showMessage(message: String) {
        if (isEmpty()) return
        ToastUtils.showLong(applicationContext, message)
    }

    override fun showToast(resId: Int) {
        if (isEmpty()) return
        ToastUtils.showResLong(applicationContext, resId)
    }

    override fun getContext(): Context {
        return applicationContext
    }

    override fun onLoginSuccess() {
        startHomePage()
    }

    open fun startHomePage() {
        // Sets RESULT_OK with no data intent for the caller; the method is open so a subclass can
        // go somewhere else instead.
        this.setResult(Activity.RESULT_OK,null)
        this.finish()
    }

    override fun showProgress() {
        if (isEmpty()) return
        progressView.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        if (isEmpty()) return
        progressView.visibility = View.GONE
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so super never sees it and the page stays open;
        // other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
