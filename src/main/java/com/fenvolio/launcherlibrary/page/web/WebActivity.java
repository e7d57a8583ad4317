/*
 * Shows a single WebView page, driven by a WebContract.Presenter that onCreate builds and then
 * asks for a page by the intent's id. The presenter field is set only through showData, and the
 * views only in showLoading, which hideLoading needs before it can wire the WebView and buttons.
 * Pages talk back in two ways: the androidProxy bridge, which gives the token and sets the exit
 * flag, and JSON sent through alert(), which onJsAlert turns into presenter calls, reloads or
 * closing. The clients, the bridge, the back key and the lifecycle methods share currentUrl,
 * pageHost, retryCount and the back flags.
 */
package com.fenvolio.launcherlibrary.page.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.base.activity.BaseActivity;
import com.fenvolio.launcherlibrary.bean.even.AlertBean;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.dialog.ConfirmDialog;
import com.fenvolio.launcherlibrary.page.VerificationService;
import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.fenvolio.launcherlibrary.utils.NetworkUtils;
import com.fenvolio.launcherlibrary.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class WebActivity extends BaseActivity implements WebContract.WebPageView {
    /**
     * Pending file-chooser callback from the page, answered in onActivityResult; a newer chooser
     * request replaces it.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Lazily created by getCachedView; keys are boxed view ids.
     */
    private HashMap viewCache;
    private Button leftButton;
    private Button localButton;
    private Button localButton2;
    /**
     * Counts 401 alerts over the activity's life; it is never reset in this class, so at most five
     * refreshes are attempted in total.
     */
    private int retryCount;
    private WebContract.Presenter presenter;
    private View loadingView;
    private View noNetView;
    private ImageView loadingImageView;
    /**
     * Ties the chooser result in onActivityResult to the request made in onShowFileChooser.
     */
    private final int fileChooserRequestCode = 1991;
    /**
     * Set by the page through backLauncher and cleared at each page start, so it applies only to
     * the page that set it.
     */
    private boolean exitOnBack;
    /**
     * True for 500 ms after a back press that went back in history; a second press inside that
     * window closes the page.
     */
    private boolean backPending;
    /**
     * Last URL that began loading, reused by reload.
     */
    private String currentUrl;
    /**
     * Host of the last URL given to loadUrl; links to any other host leave the WebView.
     */
    private String pageHost;
    private WebView webView;
    @NotNull
    private final HomeWatcherReceiver homeWatcher = new HomeWatcherReceiver();


    @Override
    public Activity getActivity() {
        // The WebContract view contract needs an Activity, supplied by the base class.
        return getAppCompatActivity();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // this.presenter is assigned only in showData, so the next line depends on showData having
        // been called by this point.
        new WebPagePresenter(this).load();
        // A missing "id" extra gives 0, and only a null intent passes a null id.
        this.presenter.loadPage(getIntent() != null ? Integer.valueOf(getIntent().getIntExtra("id", 0)) : null, null);}

    @Override
    public void showData(@NotNull WebContract.Presenter presenter) {
        this.presenter = presenter;
    }

    // Binds the views of the layout.
    @Override
    public void showLoading() {
        this.loadingView = this.findViewById(R.id.loadingView);
        this.noNetView = this.findViewById(R.id.noNetView);
        this.webView = this.findViewById(R.id.webView);
        this.leftButton = this.findViewById(R.id.leftBtn);
        this.localButton = this.findViewById(R.id.localBtn);
        this.localButton2 = this.findViewById(R.id.localBtn2);
        this.loadingImageView = this.findViewById(R.id.loadingImgView);
    }

    // Bridge exposed to the page scripts as "androidProxy".
    public final class JsBridge {
        @JavascriptInterface
        @NotNull
        public final String getToken() {
            // The current access token comes from the local user repository.
            String token = DbManager.INSTANCE.getUserRepository().getCurrentAccessToken();
            if (token == null) {
                // With no token the page is closed, and the script gets a marker string instead of
                // a token.
                WebActivity.this.finish();
                return "token-null";
            }
            return token;
        }

        @JavascriptInterface
        public final void backLauncher() {
            // The next back press then closes the activity instead of going back in the page
            // history.
            WebActivity.this.setExitOnBack(true);
        }
    }

    // Configures the WebView, its clients and the buttons.
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void hideLoading() {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Secure pages may not load plain-http resources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        String ua = webSettings.getUserAgentString();
        StringBuilder userAgent = (new StringBuilder()).append(ua).append("; ");
        boolean teacher = this.isTeacher();
        // The role marker goes after the stock agent, so the server can tell the two roles apart,
        // e.g. "<stock agent>; axpzhkt-tea" for a teacher.
        webSettings.setUserAgentString(userAgent.append(teacher ? "axpzhkt-tea" : "axpzhkt-stu").toString());
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.setDrawingCacheEnabled(true);
        // Scripts reach JsBridge methods under the name androidProxy, e.g.
        // androidProxy.getToken().
        this.webView.addJavascriptInterface(new JsBridge(), "androidProxy");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable WebResourceRequest request) {
                // Returning true in every case means the WebView never follows a link on its own;
                // same-host links are loaded again through view.loadUrl.
                if (request != null) {
                    // Pages of other hosts open in the browser, away from the androidProxy bridge.
                    if (!TextUtils.equals(request.getUrl().getHost(), WebActivity.this.pageHost)) {
                        try {
                            WebActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        } catch (ActivityNotFoundException e) {
                            // no browser: the link is not followed
                        }
                    } else if (view != null) {
                        view.loadUrl(request.getUrl().toString());
                    }

                    return true;
                } else {
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(@NotNull WebView view, @NotNull SslErrorHandler handler, @NotNull SslError error) {
                // A page with a certificate error is not loaded at all.
                handler.cancel();
            }

            @Override
            public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (url != null) {
                    WebActivity.this.currentUrl = url;
                    Logger.testLog("onPageStarted " + url);
                    WebActivity.this.presenter.onUrlStarted(url);
                    // Each new page clears the exit flag, so a backLauncher call from an earlier
                    // page no longer applies.
                    WebActivity.this.setExitOnBack(false);
                }

            }

            @Override
            public void onPageFinished(@Nullable WebView view, @Nullable String url) {
                super.onPageFinished(view, url);
                Logger.testLog("onPageFinished " + url);
                // Any finished load removes the overlay, even if the page failed.
                WebActivity.this.hidePageLoading();
                // The overlay for no network follows the connectivity at the moment the page
                // finishes, not whether the page itself loaded.
                if (NetworkUtils.INSTANCE.isNetworkAvailable(WebActivity.this.getContext())) {
                    WebActivity.this.hideNoNet();
                } else {
                    WebActivity.this.showNoNet();
                }

            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(@Nullable WebView webView, @Nullable ValueCallback<Uri[]> filePathCallback, @Nullable FileChooserParams fileChooserParams) {
                // Returning true obliges the activity to answer this callback later, which
                // onActivityResult does with a Uri or null.
                WebActivity.this.fileCallback = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                WebActivity.this.startActivityForResult(intent, WebActivity.this.fileChooserRequestCode);
                return true;
            }

            // Pages send JSON commands through alert(); plain text is shown as a dialog.
            @Override
            public boolean onJsAlert(@NotNull WebView view, @NotNull String urls, @NotNull String message, @NotNull JsResult result) {
                // Confirming at once lets the page script go on without a native alert dialog.
                result.confirm();
                Logger.testLog(message);

                AlertBean alertBean;
                try {
                    // Text that is not JSON throws here and is shown as plain text instead.
                    alertBean = new Gson().fromJson(message, AlertBean.class);
                } catch (Exception exception) {
                    WebActivity.this.showAlert(message);
                    return true;
                }
                if (alertBean == null) { // an empty message
                    WebActivity.this.showAlert(message);
                    return true;
                }

                // Unknown types are ignored; the alert is still consumed because the method
                // returns true.
                switch(alertBean.getType()) {
                    case -1:
                        WebActivity.this.showAlert(alertBean.getMsg());
                        break;
                    case 1:
                        String url = alertBean.getUrl();
                        // A command without a URL does nothing.
                        if (url == null) {
                            return true;
                        }

                        WebActivity.this.presenter.openUrl(url);
                        break;
                    case 2:
                        String url2 = alertBean.getUrl();
                        if (url2 == null) {
                            return true;
                        }

                        WebActivity.this.presenter.openUrl(url2);
                        break;
                    case 101:
                    case 102:
                        // Types 101 and 102 are passed whole to the presenter.
                        WebActivity.this.presenter.handleAlert(alertBean);
                        break;
                    case 200:
                        WebActivity.this.hidePageLoading();
                        break;
                    case 201:
                        ToastUtils.showLong(WebActivity.this.getApplicationContext(), alertBean.getMsg());
                        WebActivity.this.finish();
                        break;
                    case 202:
                    case 301:
                        // Loads another page by the flag id in data, with its extra query
                        // parameters.
                        WebActivity.this.presenter.loadPage(Integer.valueOf(alertBean.getData().getFlagId()), alertBean.getData().getConcatenateParams());
                        break;
                    case 401:
                        // Example: the first five 401 alerts (count 0 to 4) each refresh without
                        // force; the sixth shows the message and closes the page.
                        if (WebActivity.this.retryCount < 5) {
                            ++WebActivity.this.retryCount;
                            WebActivity.this.presenter.refresh(false);
                            break;
                        } else {
                            ToastUtils.showLong(WebActivity.this.getApplicationContext(), alertBean.getMsg());
                            WebActivity.this.finish();
                            return true;
                        }
                    case 402:
                        // Type 402 always refreshes with force, whatever the count.
                        WebActivity.this.presenter.refresh(true);
                }

                return true;
            }
        });
        this.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The left button only goes back; on the first page it does nothing.
                if (WebActivity.this.webView.canGoBack()) {
                    WebActivity.this.webView.goBack();
                }

            }
        });
        this.localButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Loads straight into the WebView, so pageHost and the loading overlay are not
                // updated as they are in loadUrl.
                WebActivity.this.webView.loadUrl("http://music.taihe.com/song/612313835");
            }
        });
        this.localButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Same as the button above: bypasses loadUrl, leaving pageHost unchanged.
                WebActivity.this.webView.loadUrl("https://school.example/campus/login/login.html");
            }
        });
    }

    /**
     * The single button only cancels the dialog; it takes no other action.
     */
    public void showAlert(@NotNull String msg) {
        (new ConfirmDialog.Builder(this)).setMessage(msg).setPositiveButton(R.string.btn_enter, CancelClickListener.instance).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.testLog(requestCode + " " + (data != null ? data.getData() : null));
        // Other request codes are left to the base class.
        if (requestCode == this.fileChooserRequestCode) {
            // Only a successful pick with a Uri returns a one-element array; a cancel or an empty
            // result sends null so the page's chooser can be used again.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                if (this.fileCallback != null) {
                    this.fileCallback.onReceiveValue(new Uri[]{data.getData()});
                }
            } else if (this.fileCallback != null) {
                this.fileCallback.onReceiveValue(null);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is started on every resume, not only the first.
        this.startService(new Intent(this.getApplicationContext(), VerificationService.class));
        // The WebView is resumed and paused together with the activity.
        this.webView.onResume();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.registerReceiver(this.homeWatcher, homeFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.webView.onPause();
        // Matches the registration in onResume; unregistering a receiver that is not registered
        // would throw.
        this.unregisterReceiver(this.homeWatcher);
    }

    @Override
    public boolean isEmpty() {
        // Reports true once the activity is finishing.
        return this.isFinishing();
    }

    @Override
    public void showPageLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        // The animated loading image is loaded again every time the overlay is shown.
        Glide.with(this).asGif().load(R.drawable.loading).into(this.loadingImageView);
    }

    public void hidePageLoading() {
        this.loadingView.setVisibility(View.GONE);
    }

    public void showNoNet() {
        this.noNetView.setVisibility(View.VISIBLE);
    }

    public void hideNoNet() {
        this.noNetView.setVisibility(View.GONE);
    }

    @Override
    public void reload() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                WebActivity.this.webView.loadUrl(WebActivity.this.currentUrl);
            }
        });
    }

    @Override
    public void loadUrl(@NotNull String url) {
        this.pageHost = Uri.parse(url).getHost();
        this.webView.loadUrl(url);
        this.showPageLoading();
    }

    @Override
    @NotNull
    public Context getContext() {
        // Returns the application context rather than the activity, so it outlives the page.
        return this.getApplicationContext();
    }

    // Closes the page when the home key dismisses the system dialogs.
    public final class HomeWatcherReceiver extends BroadcastReceiver {
        private final String reasonExtraName = "reason";
        private final String homeKeyValue = "homekey";

        @Override
        public void onReceive(@Nullable Context context, @Nullable Intent intent) {
            if (intent != null) {
                if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    // Other reason values, or a missing extra, leave the page open.
                    String reason = intent.getStringExtra(this.reasonExtraName);
                    if (TextUtils.equals(this.homeKeyValue, reason)) {
                        WebActivity.this.finish();
                    }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before it is destroyed.
        ViewParent viewParent = this.webView.getParent();
        if (viewParent != null) {
            ((ViewGroup) viewParent).removeView(this.webView);
        }
        this.webView.removeAllViews();

        this.webView.destroy();
    }

    public final void setExitOnBack(boolean value) {
        this.exitOnBack = value;
    }

    public final void setBackPending(boolean value) {
        this.backPending = value;
    }

    @Override
    public void onBackPressed() {
        // Closes at once when the page asked to exit through backLauncher.
        if (this.exitOnBack) {
            this.finish();
        }

        // A second press within 500 ms of a history step closes the page. Example: press at 0 ms
        // goes back, press at 300 ms finishes, press at 700 ms goes back again.
        if (this.backPending) {
            this.finish();
        }

        if (this.webView.canGoBack()) {
            this.webView.goBack();
            // Opens the 500 ms window for a second press; the delayed runnable closes it again.
            this.backPending = true;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    WebActivity.this.setBackPending(false);
                }
            }, 500L);
        } else {
            // With no history left, back closes the page.
            this.finish();
        }
    }

    @Override
    public View getCachedView(int id) {
        // Each id is looked up once and kept afterwards; a null result is stored and looked up
        // again on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
