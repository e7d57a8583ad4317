/*
 * Turns the device's current connection into a numeric code and builds the availability check and
 * the Wi-Fi name lookup on top of it. getNetworkType scans the reported networks,
 * isNetworkAvailable treats any nonzero code as connected, and getWifiSsid reads the Wi-Fi
 * connection only after that check passes.
 */
package com.fenvolio.launcherlibrary.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager

/**
 * 网络状态相关工具
 */
object NetworkUtils{
    /**
     * 获取当前所用的网络接入方式
     * @param context Context
     * @return Int      0 为未连接到可用网络，1为wifi，2为cmwap接入，3为移动网络
     */
    fun getNetworkType(context: Context): Int{
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager ?: return 0
        val networkList = manager.allNetworkInfo
        if (networkList != null){
            for (i in 0..(networkList.size-1)){
                // Only connected entries count, and the first connected Wi-Fi or mobile entry
                // decides the result, so list order matters when both are up.
                if (networkList[i].state == NetworkInfo.State.CONNECTED){
                    if (networkList[i].type == ConnectivityManager.TYPE_WIFI)
                        return 1
                    if (networkList[i].type == ConnectivityManager.TYPE_MOBILE){
                        // The match ignores case, so "CMWAP" gives 2, while any other mobile extra
                        // info, null included, gives 3.
                        return if (networkList[i].extraInfo.equals("cmwap",true) || networkList[i].extraInfo.equals("cmwap:gsm",true))
                            2
                        else
                            3
                    }
                }
            }
        }
        return 0
    }
    /**
     * 是否有可用的网络连接
     * @param context Context
     * @return Boolean true 有可用的网络连接 ,false 无可用的网络连接
     */
    fun isNetworkAvailable(context: Context):Boolean = getNetworkType(context) != 0

    /**
     * 当前连接的wifi名称
     * @param context Context
     * @return String?  返回当前连接的wifi名称，无连接或者未连接到wifi时返回null
     */
    fun getWifiSsid(context: Context):String?{
        val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (isNetworkAvailable(context)){
            if (wm.wifiState == WifiManager.WIFI_STATE_ENABLED){
                val connectWifi = wm.connectionInfo
                if (connectWifi != null)
                    // Surrounding quotes are stripped, so "\"Home\"" becomes Home.
                    return connectWifi.ssid?.replace("\"","")
            }
        }
        return null
    }
}
