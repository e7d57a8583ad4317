/*
 * Helpers that identify the device and send the user to a screen for choosing the home app.
 * getDeviceSerial prefers a system property read by reflection and falls back to Build.SERIAL.
 * openLauncher tries a vendor home chooser, then openDefaultHomeSettings, then the platform home
 * settings action, each step running only when the previous start throws.
 */
package com.fenvolio.launcherlibrary.utils.launcher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Settings

object LauncherUtils {
    /**
     * 获取设备序列号
     * @return 获取的设备序列号
     */
    @SuppressLint("PrivateApi")
    fun getDeviceSerial(): String {
        // 获取联想设备SN码
        if (Build.BRAND.contains("Lenovo")) {
            var deviceSN: String? = null
            try {
                val c = Class.forName("android.os.SystemProperties")
                val get = c.getMethod("get", String::class.java)
                // Any reflection failure is printed and leaves deviceSN null, so Build.SERIAL is
                // returned instead.
                deviceSN = get.invoke(c, "gsm.lenovosn2") as String
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (deviceSN != null) {
                return deviceSN
            }
        }
        return Build.SERIAL
    }

    /**
     * 打开系统桌面选择器
     * @param context 引用的Activity
     */
    fun openLauncher(context: Activity){
        try {
            val startIntent = Intent(Intent.ACTION_MAIN)
            startIntent.addCategory(Intent.CATEGORY_HOME)
            // Where this explicit component is absent, startActivity throws and the fallbacks
            // below run.
            startIntent.component = ComponentName("com.huawei.android.internal.app","com.huawei.android.internal.app.HwResolverActivity")
            context.startActivity(startIntent)
        }catch (e: Exception){
            e.printStackTrace()
            try {
                LauncherUtils.openDefaultHomeSettings(context)
            }catch (e1: Exception){
                e1.printStackTrace()
                context.startActivity(Intent(Settings.ACTION_HOME_SETTINGS))
            }
        }
    }

    /**
     * 打开默认桌面设置页面
     * @param context   引用的Activity
     */
    fun openDefaultHomeSettings(context: Activity){
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_MAIN)
        intentFilter.addCategory(Intent.CATEGORY_HOME)
        // The intent reuses the filter's own action and category, so the intent and filter extras
        // describe the same match.
        val intent = Intent(intentFilter.getAction(0))
        intent.addCategory(intentFilter.getCategory(0))
        val newIntent = Intent()
        newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        newIntent.setClassName("com.android.settings", "com.android.settings.Settings\$PreferredSettingsActivity")
        newIntent.putExtra("preferred_app_package_name", context.packageName)
        newIntent.putExtra("preferred_app_class_name", "xxxxx")
        newIntent.putExtra("is_user_confirmed", true)
        newIntent.putExtra("preferred_app_intent", intent)
        newIntent.putExtra("preferred_app_intent_filter", intentFilter)
        newIntent.putExtra("preferred_app_label", "默认桌面设置")
        // Exceptions from this start are not caught here and reach the caller, which openLauncher
        // handles.
        context.startActivity(newIntent)
    }
}
