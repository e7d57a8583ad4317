/*
 * Asks the server whether an update exists, or reads a JSON string given by the caller. It turns
 * the reply into an update reason, reports the reason to the listener, and for reason 1 or 2 shows
 * an UpdateManager dialog. updateMode decides whether ordinary updates may show a dialog. Forced
 * updates always show one. The finished flag is set once the result has been handled.
 */
package com.fenvolio.launcherlibrary.update;

import android.app.Activity;

import com.fenvolio.launcherlibrary.request.CommonApi;
import com.fenvolio.launcherlibrary.http.callback.ResponseCallback;
import com.fenvolio.launcherlibrary.update.bean.UpdateCheckBean;
import com.fenvolio.launcherlibrary.utils.TimeUtils;
import com.fenvolio.launcherlibrary.utils.log.Logger;
import com.fenvolio.launcherlibrary.utils.storage.SharedPrefs;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

/**
 * 更新检查器
 */
public class UpdateChecker {


    public interface  UpdateListener{

        void onDismiss();
        void onUpdateResult(UpdateCheckBean updateCheckBean, int state);
    }


    /**
     * Used for the application context, the dialogs and SharedPrefs. It must stay valid until the
     * reply arrives.
     */
    Activity activity;
    /**
     * May be null. It is told the result of every handled check and is also passed to
     * UpdateManager.
     */
    UpdateListener listener;



    /**
     * SharedPrefs key holding an int, which handleUpdate compares with the current hour.
     */
    public static String CANCEL_UPDATE_KEY = "last_time_cancel_update";

    /**
     * 2：本小时内用户取消过更新则不弹出更新界面 3：不弹出更新界面
     */
    int updateMode = 2;



    public UpdateChecker(Activity activity, UpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The two-argument constructor uses mode 1, which shows the ordinary update dialog on
        // every check.
        updateMode = 1;
    }

    public UpdateChecker(Activity activity, UpdateListener listener,int updateMode) {
        this.activity = activity;
        this.listener = listener;
        this.updateMode = updateMode;
    }



    /**
     * Becomes true only when handleUpdate finishes. It stays false while a request is pending and
     * when handleJson fails to parse.
     */
    public boolean finished = false;




    public void checkUpdate(){
        CommonApi.INSTANCE.postCommonParams(activity.getApplicationContext(), new ResponseCallback() {

            @Override
            public void onSuccess(String response) throws Exception {
                UpdateCheckBean updateCheckBean = new Gson().fromJson(response, UpdateCheckBean.class);
                handleUpdate(updateCheckBean);
            }

            @Override
            public void handleError(Request request, Exception e) {
                // A network failure is handled like "no update": the listener gets a null bean and
                // reason 0.
                handleUpdate(null);
            }
        });
    }



    public void handleJson(String jsonString){
        try {
            UpdateCheckBean updateCheckBean = new Gson().fromJson(jsonString, UpdateCheckBean.class);
            // Forcing the result to 1 makes handleUpdate trust the given JSON as a successful
            // reply.
            updateCheckBean.setResult(1);
            handleUpdate(updateCheckBean);
        }catch (Exception e){
            // Parse failures stop here, so neither the listener nor finished is touched.
            e.printStackTrace();
        }
    }




    public void handleUpdate(UpdateCheckBean updateCheckBean){
        // 0 means no update. It stays 0 if the bean is null, its result is 0 or below, or reading
        // the data throws, for example when data is null.
        int reason = 0;
        try{
            if(updateCheckBean!=null&&updateCheckBean.getResult()>0){
                reason = updateCheckBean.getData().getForceType();
            }
        }catch (Exception e){
            Logger.errorLog(getClass() + "- "+e.toString());
        }

        if(listener!=null){
            // The listener hears the result before any dialog is built, including a null bean on
            // failure.
            listener.onUpdateResult(updateCheckBean,reason);
        }


        UpdateManager updateManager;
        switch (reason){

            //有更新
            case 1:
                if(updateCheckBean.getData().getUrl()!=null){

                    //模式3不弹出更新界面；如果自动弹出更新界面，并且用户选择是本小时内忽略更新，则不再弹出更新界面
                    if (updateMode!=3 && (updateMode!=2  || TimeUtils.getCurrentHour() != SharedPrefs.getInt(activity, CANCEL_UPDATE_KEY, 0))){
                        updateManager = new UpdateManager(activity, updateCheckBean.getData().getUrl(), listener);

                        updateManager.showUpdateDialog(updateCheckBean.getData());

                    }

                }
                break;

            //强制更新
            case 2:
                if(updateCheckBean.getData().getUrl()!=null) {

                    updateManager = new UpdateManager(activity, updateCheckBean.getData().getUrl(), listener);

                    // A forced update ignores updateMode and the stored hour.
                    updateManager.setForced(true).showUpdateDialog(updateCheckBean.getData());
                }

                break;
        }


        // Set for every reason, including 0 and unknown values.
        finished = true;


    }

}
