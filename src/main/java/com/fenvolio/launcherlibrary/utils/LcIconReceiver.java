/*
 * Broadcast receiver that turns four launcher actions into stored settings. The two app-list
 * actions write a semicolon-joined string of package entries to SharedPrefs and post "updateHome"
 * on the default EventBus. The URL sync action rebuilds URL modules in the module repository, and
 * the SN action stores a device serial. Actions are compared one branch at a time, so each intent
 * triggers at most one branch. A null intent matches none of them and only gets logged.
 */
package com.fenvolio.launcherlibrary.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenvolio.launcherlibrary.bean.db.Module;
import com.fenvolio.launcherlibrary.constant.ModuleType;
import com.fenvolio.launcherlibrary.constant.PageConfig;
import com.fenvolio.launcherlibrary.db.DbManager;
import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public final class LcIconReceiver extends BroadcastReceiver {

    /**
     * Bundle keys for the extras read below: hideShowAppsKey names a string list, appStatusListKey
     * a serializable list of maps.
     */
    private String hideShowAppsKey = "hide_show_apps";
    private String appStatusListKey = "apps_status_list";

    @SuppressLint("NewApi")
    @Override
    public void onReceive(@Nullable Context context, @Nullable Intent intent) {
        Logger.testLog("LcIconReceiver===" + (intent != null ? intent.getAction() : null));

        // Each entry of the string list is stored followed by ";", so ["a","b"] becomes "a;b;". An
        // empty list stores "" and still posts the update event; a missing list returns before any
        // write.
        if ("com.android.launcher3.mdm.hide_show_apps".equals(intent != null ? intent.getAction() : null)) {
            Bundle bundle = intent != null ? intent.getExtras() : null;

            ArrayList<String> listRes = bundle != null ? bundle.getStringArrayList(hideShowAppsKey) : null;
            if (listRes == null) {
                return;
            }
            StringBuilder resultAuthorites = new StringBuilder();

            for (String result : listRes) {
                resultAuthorites.append(result);
                resultAuthorites.append(";");
            }
            SharedPrefs.putString(context, "hideAppInfo", resultAuthorites.toString());
            Log.e("LcIconReceiver1111", listRes.toString());
            EventBus.getDefault().post("updateHome");
        }
        //处理应用隐藏与显示逻辑
        else if ("com.android.launcher3.mdm.control_default_apps".equals(intent != null ? intent.getAction() : null)) {
            Bundle bundle = intent != null ? intent.getExtras() : null;
            // Unchecked cast: the extra must really be an ArrayList of String-to-Integer maps, or
            // a ClassCastException is thrown here.
            List<Map<String, Integer>> list = (ArrayList<Map<String, Integer>>) (bundle != null ? bundle.getSerializable(appStatusListKey) : null);

            if (list != null && list.size() > 0) {
                // Only the first map in the list is read; any further maps are ignored. An empty
                // or missing list skips both the write and the event.
                Map<String, Integer> mapRes = list.get(0);
                StringBuilder resultAuthorites = new StringBuilder();

                for (Map.Entry<String, Integer> cur : mapRes.entrySet()) {
                    Integer authorityStatus = cur.getValue();
                    String authorityName = cur.getKey();
                    Log.e("LcIconReceiver", authorityName + "===" + authorityStatus);
                    // Only names whose status is 0 are kept, so {x=0, y=1, z=0} gives "x;z;" in
                    // hash-map iteration order; all other values are dropped.
                    if (authorityStatus.intValue() == 0) {
                        resultAuthorites.append(authorityName);
                        resultAuthorites.append(";");
                    }
                }
                Log.e("LcIconReceiver", resultAuthorites.toString());
                SharedPrefs.putString(context, "appInfo", resultAuthorites.toString());
                EventBus.getDefault().post("updateHome");
            }

        }
        //同步浏览器信息
        else if ("com.android.laucher3.mdm.syncbrowerurl".equals(intent != null ? intent.getAction() : null)) {
            // clearModules runs before the intent or its urls bundle is checked, so this action
            // leaves the repository cleared even when no URLs arrive.
            DbManager.INSTANCE.getModuleRepository().clearModules();
            if (intent != null) {
                Bundle extras = intent.getBundleExtra("urls");
                if (!(extras == null || extras.keySet() == null)) {
                    int index = 0;
                    for (String str : extras.keySet()) {
                        // Logs each key with the length of its value's text, not the value itself.
                        Logger.testLog("Syncbrowerurl Key:" + str + " Value:" + (extras.get(str) == null ? null : extras.get(str).toString().length()));
                        Module module = new Module();
                        // id 取 10000 到 19999 之间，由当前时间生成
                        module.setId((int) (((System.currentTimeMillis() + index++) % 10000) + 10000L));
                        module.setName(str);
                        module.setType(ModuleType.Companion.getUrlType());
                        // String.valueOf turns a null value into the text "null" rather than
                        // failing.
                        module.setUrl(String.valueOf(extras.get(str)));
                        module.setPageNum(PageConfig.Companion.getDefaultPage());
                        DbManager.INSTANCE.getModuleRepository().saveModule(module);
                    }
                }
            }
        }
        //获取设备SN
        else if ("com.android.laucher3.mdm.obtaindevicesn".equals(intent != null ? intent.getAction() : null)) {
            // A missing device_sn extra passes null through to SharedPrefs unchanged.
            String resultSN = intent != null ? intent.getStringExtra("device_sn") : null;
            SharedPrefs.putString(context, "SN", resultSN);
        }

    }
}
