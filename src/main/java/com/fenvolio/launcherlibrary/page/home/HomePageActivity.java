/*
 * Home screen shell that a subclass completes by supplying the first-page fragment, the later
 * pager page fragments and a data-loaded check. onCreate builds a HomePresenter, which must hand
 * itself back through setPresenter, and asks it to load data; the presenter then drives the screen
 * through the HomeContract.HomeView methods below, such as setupPages, setupSinglePage and the
 * name, wifi and avatar setters. fragmentList and pointViews are kept in step, one indicator dot
 * per pager position, and are rebuilt together whenever the page count changes. Results from the
 * app-info and login screens come back through onActivityResult and can log out or reload data.
 */
package com.fenvolio.launcherlibrary.page.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.fenvolio.launcherlibrary.R;
import com.fenvolio.launcherlibrary.base.activity.BaseActivity;
import com.fenvolio.launcherlibrary.base.fragment.BaseFragment;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.page.VerificationService;
import com.fenvolio.launcherlibrary.page.modules.ModuleFragment;
import com.fenvolio.launcherlibrary.page.info.AppInfoActivity;
import com.fenvolio.launcherlibrary.page.login.LoginActivity;
import com.fenvolio.launcherlibrary.page.secondpage.BaseSecondPageFragment;
import com.fenvolio.launcherlibrary.utils.ActivityStack;
import com.fenvolio.launcherlibrary.utils.ClickGuard;
import com.fenvolio.launcherlibrary.utils.DeviceUtils;
import com.fenvolio.launcherlibrary.utils.TimeGuard;
import com.fenvolio.launcherlibrary.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HomePageActivity
    extends BaseActivity
    implements HomeContract.HomeView
{
    /**
     * Assigned only through setPresenter; onCreate relies on it being set before it calls
     * loadData.
     */
    private HomeContract.HomePresenter presenter;
    /**
     * Indicator dots, one per entry of fragmentList at the same index; onPageSelected indexes into
     * it by pager position.
     */
    private ArrayList<ImageView> pointViews;
    /**
     * Pages backing the ViewPager adapter; after either rebuild path, element 0 is
     * firstPageFragment.
     */
    private ArrayList<BaseFragment> fragmentList;
    /**
     * Created only by initFirstPage and null until that runs, despite the NotNull accessor below.
     */
    private ModuleFragment firstPageFragment;
    /**
     * Set on return from the login screen so that the next onResume skips its refresh exactly
     * once.
     */
    private boolean fromLogin;
    /**
     * True between onResume and onPause.
     */
    private boolean resumed;
    /**
     * Request codes told apart in onActivityResult; the two values only need to differ from each
     * other.
     */
    private final int appInfoRequestCode = 901;
    private final int loginRequestCode = 902;
    /**
     * Created lazily by getCachedView; maps boxed Integer view ids to views.
     */
    private HashMap viewCache;
    
    /**
     * Static accessors let the anonymous adapter and listener classes below read the activity's
     * current list objects each time the pager calls them.
     */
    @NotNull
    public static final ArrayList<BaseFragment> getFragmentList(HomePageActivity activity) {
        return activity.fragmentList;
    }
    
    @NotNull
    public static final ArrayList<ImageView> getPointViews(HomePageActivity activity) {
        return activity.pointViews;
    }
    
    @NotNull
    public static final ModuleFragment getFirstPageFragment(HomePageActivity activity) {
        return activity.firstPageFragment;
    }
    
    /**
     * Supplies the fragment shown at pager position 0; initFirstPage calls it each time it runs.
     */
    @NotNull
    public abstract ModuleFragment createFirstPageFragment();
    
    /**
     * Supplies a fresh fragment for each page after the first; setupPages calls it once per extra
     * page and passes the page's position in the "index" argument.
     */
    @NotNull
    public abstract BaseSecondPageFragment createPageFragment();
    
    /**
     * Its result decides in onResume whether data is reloaded, and in logout which "isTch" extra
     * the login screen receives.
     */
    @Override
    public abstract boolean isDataLoaded();
    
    @Override
    public Activity getActivity() {
        return this.getAppCompatActivity();
    }
    
    @Override
    public void setPresenter(@NotNull
    HomeContract.HomePresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    protected void onCreate(@Nullable
    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        ActivityStack.finishOthers(this);
        // The presenter has to register itself through setPresenter in its constructor or start();
        // if it has not, the loadData call that follows throws NullPointerException.
        HomePresenter homePresenter = new HomePresenter(this);
        homePresenter.start();
        this.presenter.loadData();
    }
    
    @Override
    protected void onNewIntent(@Nullable
    Intent intent) {
        super.onNewIntent(intent);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void initFirstPage() {
        this.firstPageFragment = this.createFirstPageFragment();
    }
    
    @Override
    public void setPhotoClickListener() {
        // The app-info screen is started for a result, which onActivityResult handles under
        // appInfoRequestCode.
        this.getCachedView(R.id.photoView).setOnClickListener(new View.OnClickListener(){
            
            @Override
            public final void onClick(View it) {
                if (!ClickGuard.tryAcquire())
                {
                    HomePageActivity.this.startAppInfo();
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable
    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes, so backing out of the
        // login screen neither reloads data nor sets fromLogin.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        if (requestCode == this.appInfoRequestCode)
        {
            // The app-info screen asks for logout by returning the boolean extra "isExit" as true;
            // a missing extra counts as false.
            if ((data != null) && data.getBooleanExtra("isExit", false))
            {
                this.logout();
            }
        }
        else if (requestCode == this.loginRequestCode)
        {
            // onActivityResult runs before the following onResume, so this flag lets that onResume
            // skip a second refresh right after the reload done here.
            this.fromLogin = true;
            this.presenter.loadData();
            this.refreshFragments();
        }
    }
    
    @Override
    public boolean isActivityFinishing() {
        return this.isFinishing();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Started on every resume; repeated startService calls reach the already running service
        // rather than creating a second instance.
        this.startService(new Intent(this.getApplicationContext(), VerificationService.class));
        if (DeviceUtils.isSupportedDevice(this.getApplicationContext()))
        {
            DeviceUtils.sendHomeBroadcast(this.getApplicationContext());
        }
        this.resumed = true;
        this.presenter.onResume();
        // If the subclass reports no data yet, the presenter is asked to fetch it again on each
        // resume.
        if (!this.isDataLoaded())
        {
            this.presenter.reloadData();
        }
        // The login flag is consumed once; otherwise the refresh is skipped whenever
        // TimeGuard.tryShortLock returns true.
        if (this.fromLogin)
        {
            this.fromLogin = false;
        }
        else
        {
            boolean locked = TimeGuard.tryShortLock();
            if (!locked)
            {
                this.presenter.refresh();
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
        this.presenter.onPause();
    }
    
    public void startAppInfo() {
        this.startActivityForResult(new Intent(this.getApplicationContext(), AppInfoActivity.class), this.appInfoRequestCode);
    }
    
    @Override
    public void setSchoolName(@NotNull
    final String schoolName) {
        // The text is posted to the UI thread so the method can be called from any thread, and
        // nothing happens once the activity is finishing; the two setters below follow the same
        // pattern.
        if (!this.isActivityFinishing())
        {
            this.runOnUiThread(new Runnable(){
                
                @Override
                public final void run() {
                    TextView it = (TextView) HomePageActivity.this.getCachedView(R.id.schoolNameTxt);
                    it.setText(schoolName);
                }
            });
        }
    }
    
    @Override
    public void setUserName(@NotNull
    final String realName) {
        if (!this.isActivityFinishing())
        {
            this.runOnUiThread(new Runnable(){
                
                @Override
                public final void run() {
                    TextView it = (TextView) HomePageActivity.this.getCachedView(R.id.userNameTxt);
                    it.setText(realName);
                }
            });
        }
    }
    
    @Override
    public void setWifiName(@Nullable
    final String wifiName) {
        if (!this.isActivityFinishing())
        {
            this.runOnUiThread(new Runnable(){
                
                @Override
                public final void run() {
                    // null, empty and Android's "<unknown ssid>", which WifiInfo reports when the
                    // network name is not known, all show the no-connection hint with the empty
                    // wifi icon.
                    if (((wifiName == null) || (wifiName.length() == 0)) || "".equals(wifiName) || "<unknown ssid>".equals(wifiName))
                    {
                        TextView it = (TextView) HomePageActivity.this.getCachedView(R.id.wifiNameTxt);
                        it.setText(HomePageActivity.this.getResources().getString(R.string.hint_no_connect));
                        ((ImageView) HomePageActivity.this.getCachedView(R.id.wifiStateImgView)).setImageResource(R.mipmap.icon_wifi_none);
                    }
                    else
                    {
                        TextView it = (TextView) HomePageActivity.this.getCachedView(R.id.wifiNameTxt);
                        it.setText(wifiName);
                        ((ImageView) HomePageActivity.this.getCachedView(R.id.wifiStateImgView)).setImageResource(R.mipmap.icon_wifi);
                    }
                }
            });
        }
    }
    
    @Override
    public void setAvatar(@Nullable
    final String avatarUrl) {
        if (!this.isActivityFinishing())
        {
            this.runOnUiThread(new Runnable(){
                
                @Override
                public final void run() {
                    // Glide crops the avatar to a circle and shows photo_default until it loads;
                    // tying the request to the activity links it to the activity's lifecycle.
                    Glide.with(HomePageActivity.this).load(avatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.mipmap.photo_default)).into((ImageView) HomePageActivity.this.getCachedView(R.id.photoView));
                }
            });
        }
    }
    
    @Override
    public void logout() {
        // Two paths: on a supported device the stored users are cleared and a logout broadcast is
        // sent, with no login screen started here; otherwise the presenter is told and
        // LoginActivity starts for a result under loginRequestCode, carrying isDataLoaded() as
        // "isTch".
        if (this.isActivityFinishing())
        {
            return;
        }
        else
        {
            Logger.testLog("");
            if (DeviceUtils.isSupportedDevice(this.getApplicationContext()))
            {
                DbManager.INSTANCE.getUserRepository().clearUsers();
                DeviceUtils.sendLogoutBroadcast(this.getApplicationContext());
            }
            else
            {
                this.presenter.onLogout();
                Intent intent = new Intent(this.getAppCompatActivity(), LoginActivity.class);
                intent.putExtra("isTch", this.isDataLoaded());
                this.startActivityForResult(intent, this.loginRequestCode);
            }
            return;
        }
    }
    
    @Override
    public void refreshFragments() {
        // Re-runs initViews on every page currently in fragmentList so that each one shows the
        // reloaded data.
        for (BaseFragment fragment : this.fragmentList)
        {
            fragment.initViews();
        }
    }
    
    @Override
    public void setupPages(int size) {
        if (this.isActivityFinishing())
        {
            return;
        }
        else
        {
            // The first page plus one page for every 18 entries
            int pagesCount = (int) Math.ceil(size / 18.0) + 1;
            // Worked example: size 0 gives 0 + 1 = 1 page, size 18 gives 1 + 1 = 2 and size 19
            // gives 2 + 1 = 3; dividing by 18.0 keeps the division fractional so ceil can round
            // up. If the count matches the current pages, only their views are refreshed and the
            // pager is left as it is.
            if (pagesCount == this.fragmentList.size())
            {
                for (BaseFragment fragment : this.fragmentList)
                {
                    fragment.initViews();
                }
            }
            else
            {
                // Rebuild from scratch: both lists and the dot views are cleared together so that
                // dot i keeps matching fragment i.
                this.fragmentList.clear();
                this.pointViews.clear();
                this.fragmentList.add(this.firstPageFragment);
                ((LinearLayout) this.getCachedView(R.id.pointViewGroup)).removeAllViews();
                // Dot for the first page; each pass of the loop then adds one more dot and one
                // page fragment.
                this.addPointView();
                for (int page = 2; page <= pagesCount; page++)
                {
                    this.addPointView();
                    BaseSecondPageFragment pf = this.createPageFragment();
                    Bundle bundle = new Bundle();
                    // Pager page 2 gets index 0 and page 3 gets index 1, so the index counts only
                    // the pages after the first.
                    bundle.putInt("index", page - 2);
                    pf.setArguments(bundle);
                    this.fragmentList.add(pf);
                }
                ViewPager viewPager = (ViewPager) this.getCachedView(R.id.viewPager);
                // A new adapter replaces the old one so the pager picks up the new page count from
                // getCount.
                viewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager())
                {
                    
                    @NotNull
                    @Override
                    public Fragment getItem(int position) {
                        return HomePageActivity.getFragmentList(HomePageActivity.this).get(position);
                    }
                    
                    @Override
                    public int getCount() {
                        return HomePageActivity.getFragmentList(HomePageActivity.this).size();
                    }
                });
                // Clearing first keeps listeners added by earlier rebuilds from stacking up.
                viewPager.clearOnPageChangeListeners();
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
                    
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                    
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }
                    
                    @Override
                    public void onPageSelected(int position) {
                        // Every dot is set to the translucent drawable, then the selected one to
                        // the solid drawable; position is a valid index because both lists have
                        // the same length.
                        for (ImageView it : HomePageActivity.getPointViews(HomePageActivity.this))
                        {
                            it.setImageResource(R.drawable.bg_white_r10_t50);
                        }
                        HomePageActivity.getPointViews(HomePageActivity.this).get(position).setImageResource(R.drawable.bg_white_r10);
                    }
                });
                LinearLayout pointViewGroup = (LinearLayout) this.getCachedView(R.id.pointViewGroup);
                pointViewGroup.setVisibility(View.VISIBLE);
                // Keeps one page on each side of the current one alive.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setCurrentItem(0);
                // The first dot is marked directly here rather than waiting for an onPageSelected
                // call.
                this.pointViews.get(0).setImageResource(R.drawable.bg_white_r10);
            }
            return;
        }
    }
    
    @Override
    public void setupSinglePage() {
        if (this.isActivityFinishing())
        {
            return;
        }
        else
        {
            // A single page already in place only needs its views refreshed; otherwise the pager
            // is rebuilt around firstPageFragment alone and the dot row is hidden.
            if (1 == this.fragmentList.size())
            {
                this.firstPageFragment.initViews();
            }
            else
            {
                this.fragmentList.clear();
                this.pointViews.clear();
                this.fragmentList.add(this.firstPageFragment);
                ViewPager viewPager = (ViewPager) this.getCachedView(R.id.viewPager);
                viewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager())
                {
                    
                    @NotNull
                    @Override
                    public Fragment getItem(int position) {
                        // Returns firstPageFragment for any position; a count of 1 keeps position
                        // at 0.
                        return HomePageActivity.getFirstPageFragment(HomePageActivity.this);
                    }
                    
                    @Override
                    public int getCount() {
                        return 1;
                    }
                });
                viewPager.clearOnPageChangeListeners();
                LinearLayout pointViewGroup = (LinearLayout) this.getCachedView(R.id.pointViewGroup);
                pointViewGroup.setVisibility(View.GONE);
                viewPager.setOffscreenPageLimit(1);
                viewPager.setCurrentItem(0);
            }
            return;
        }
    }
    
    private final ImageView addPointView() {
        // Both sizes come from dt_10, truncated to whole pixels, so each dot view is as wide as
        // the dot plus that padding on each side: if dt_10 resolves to 10 pixels, the view is 10 +
        // 2 × 10 = 30 wide and 10 high.
        int pointSize = (int) this.getResources().getDimension(R.dimen.dt_10);
        int padding = (int) this.getResources().getDimension(R.dimen.dt_10);
        ImageView iv = new ImageView(this.getApplicationContext());
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(padding * 2 + pointSize, pointSize);
        iv.setLayoutParams(rlp);
        iv.setImageResource(R.drawable.bg_white_r10_t50);
        iv.setPadding(padding, 0, padding, 0);
        ((LinearLayout) this.getCachedView(R.id.pointViewGroup)).addView(iv);
        // Appending here keeps pointViews in the same order as the dots inside pointViewGroup.
        this.pointViews.add(iv);
        return iv;
    }
    
    @Override
    public void hideLoading() {
        // Touches the view directly, so unlike showLoading this must be called on the UI thread.
        LinearLayout loadingView = (LinearLayout) this.getCachedView(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
    }
    
    @Override
    public void showLoading() {
        // HomePresenter.loadData logs in from its worker thread, so the view is touched on the UI thread
        this.runOnUiThread(new Runnable(){
            
            @Override
            public final void run() {
                LinearLayout loadingView = (LinearLayout) HomePageActivity.this.getCachedView(R.id.loadingView);
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }
    
    @Override
    public void hideBlock() {
        // Like hideLoading, this runs on the caller's thread and must be called on the UI thread.
        View blockView = this.getCachedView(R.id.blockView);
        blockView.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, @Nullable
    KeyEvent event) {
        // Swallow the back key
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    // Looks views up by id once and caches them
    @Override
    public View getCachedView(int viewId) {
        // An id that is not found is cached as null, and because a null entry counts as a miss, it
        // is looked up again on the next call.
        if (this.viewCache == null)
        {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null)
        {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }
    
    /**
     * Both lists exist from construction, so the accessors and setupPages never see null lists;
     * firstPageFragment waits for initFirstPage.
     */
    public HomePageActivity() {
        super();
        this.pointViews = new ArrayList<ImageView>();
        this.fragmentList = new ArrayList<BaseFragment>();
    }
}
