/*
 * Shows an info screen with two tabs, each backed by a fragment placed in fragmentGroupView, plus
 * back, launcher-change and update-marker views. onCreate binds the views, wires the listeners,
 * reuses or creates both fragments and adds the state fragment. Tab clicks then go through
 * showFragment, which hides both fragments and shows or adds the chosen one. Fragments are found
 * by the string of their class used as a tag, so onCreate, showFragment and hideFragment must all
 * build that tag the same way. While the activity is started it is registered on the default
 * EventBus, and UpdateEvent posts toggle the update marker on the main thread.
 */
package com.fenvolio.launcherlibrary.page.info

import android.app.Fragment
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.fenvolio.launcherlibrary.R
import com.fenvolio.launcherlibrary.base.activity.BaseActivity
import com.fenvolio.launcherlibrary.bean.even.UpdateEvent
import com.fenvolio.launcherlibrary.page.info.about.AboutFragment
import com.fenvolio.launcherlibrary.page.info.userinfo.InfoFragment
import com.fenvolio.launcherlibrary.utils.ClickGuard
import com.fenvolio.launcherlibrary.utils.DeviceUtils
import com.fenvolio.launcherlibrary.utils.launcher.LauncherUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 应用信息页面
 */
class AppInfoActivity : BaseActivity() {

    private lateinit var backBtn:View
    private lateinit var aboutTagBtn:View
    private lateinit var stateTagBtn:View
    private lateinit var aboutTagLeftView:View
    private lateinit var stateTagLeftView:View
    private lateinit var aboutTagText:TextView
    private lateinit var stateTagText:TextView
    private lateinit var updateTagView:View

    private lateinit var changeLauncherBtn:View

    /**
     * Both stay null until onCreate assigns them; the tab listener and hideFragments dereference
     * them with !!, so they must only run after onCreate.
     */
    private var aboutFragment: AboutFragment? = null
    private var stateFragment: InfoFragment? = null

    /**
     * 点击 tab 模块
     */
    private val tabClickListener = object : View.OnClickListener{
        override fun onClick(view: View?) {
            // A click is dropped when ClickGuard.tryAcquire() returns true; otherwise the view id
            // picks which tab to switch to.
            if(ClickGuard.tryAcquire()){
                return
            }
            // Ids other than the two tab buttons fall through and change nothing.
            when(view?.id){
                R.id.stateTagBtn->{
                    showFragment(stateFragment!!)
                    // The chosen tab's text turns font_blue_deep and its left marker shows; the
                    // other tab gets font_dark_light and an INVISIBLE marker, which keeps its
                    // layout space.
                    aboutTagText.setTextColor(resources.getColor(R.color.font_dark_light))
                    stateTagText.setTextColor(resources.getColor(R.color.font_blue_deep))
                    aboutTagLeftView.visibility = View.INVISIBLE
                    stateTagLeftView.visibility = View.VISIBLE
                }
                R.id.aboutTagBtn->{
                    showFragment(aboutFragment!!)
                    aboutTagText.setTextColor(resources.getColor(R.color.font_blue_deep))
                    stateTagText.setTextColor(resources.getColor(R.color.font_dark_light))
                    aboutTagLeftView.visibility = View.VISIBLE
                    stateTagLeftView.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        backBtn = findViewById(R.id.backBtn)
        aboutTagBtn = findViewById(R.id.aboutTagBtn)
        stateTagBtn = findViewById(R.id.stateTagBtn)
        aboutTagLeftView = findViewById(R.id.aboutTagLeftView)
        stateTagLeftView = findViewById(R.id.stateTagLeftView)
        aboutTagText = findViewById(R.id.aboutTagText)
        stateTagText = findViewById(R.id.stateTagText)
        updateTagView = findViewById(R.id.uptateTagView)
        changeLauncherBtn = findViewById(R.id.changeLauncherBtn)

        backBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

        changeLauncherBtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                LauncherUtils.openLauncher(this@AppInfoActivity)
            }
        })

        aboutTagBtn.setOnClickListener(tabClickListener)
        stateTagBtn.setOnClickListener(tabClickListener)

        if(savedInstanceState!=null){
            // After recreation the fragment manager may already hold fragments under these
            // class-string tags; reusing them avoids adding a second copy, and a new instance is
            // made only when none is found.
            aboutFragment = fragmentManager.findFragmentByTag(AboutFragment::class.java.toString()) as AboutFragment?
            if(aboutFragment==null){
                aboutFragment = AboutFragment()
            }
            stateFragment = fragmentManager.findFragmentByTag(InfoFragment::class.java.toString()) as InfoFragment?
            if(stateFragment==null){
                stateFragment = InfoFragment()
            }
        }else{
            aboutFragment = AboutFragment()
            stateFragment = InfoFragment()
        }
        // The state tab is the first one shown; a recreated activity has it back already.
        // commitAllowingStateLoss avoids an exception if state was already saved, but then the add
        // may be lost.
        if(!stateFragment!!.isAdded){
            fragmentManager.beginTransaction().add(R.id.fragmentGroupView, stateFragment, InfoFragment::class.java.toString()).commitAllowingStateLoss()
        }

        // On devices that DeviceUtils reports as supported, the launcher switch button is hidden.
        if(DeviceUtils.isSupportedDevice(appCompatActivity)){
            changeLauncherBtn.visibility = View.GONE
        }

    }


    /**
     * Example: the first tap on the about tab hides the state fragment (found by tag), skips the
     * about fragment (not yet added), then adds about with its tag; a later tap on state hides
     * both and only shows state, so each fragment keeps its view instead of being replaced.
     */
    private fun showFragment(fragment: Fragment) {
        hideFragments()
        // This lookup uses the same class-string tag as the add below and the add in onCreate; a
        // changed tag would make a shown fragment look absent, and it would be added again.
        if (fragmentManager.findFragmentByTag(fragment.javaClass.toString())!=null) {
            fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
        } else {
            fragmentManager.beginTransaction().add(R.id.fragmentGroupView, fragment, fragment.javaClass.toString()).commitAllowingStateLoss()
        }
    }

    private fun hideFragments() {
        hideFragment(aboutFragment!!)
        hideFragment(stateFragment!!)
    }

    private fun hideFragment(fragment: Fragment) {
        // Fragments that were never added have no tag entry and are skipped.
        if (fragmentManager.findFragmentByTag(fragment.javaClass.toString())!=null) {
            fragmentManager.beginTransaction().hide(fragment).commitAllowingStateLoss()
        }
    }


    override fun onStart() {
        super.onStart()
        // Registration lasts from onStart to onStop, so update events posted while the activity is
        // stopped do not reach onUpdate.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdate(event: UpdateEvent) {
        // An updateType of 0 hides the marker; any other value, such as 1, shows it.
        updateTagView.visibility = if(event.updateType == 0) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
