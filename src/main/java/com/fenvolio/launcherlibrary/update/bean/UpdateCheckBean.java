/*
 * Carries an update check's answer: a result code, a message and, under data, the offered update's
 * title, message, download url, cache url and force type. The fields are package-private and read
 * through getters, and the four-string setData assembles an update in code instead.
 */
package com.fenvolio.launcherlibrary.update.bean;

public class UpdateCheckBean {

    String msg;
    UpdateData data;
    int result;

    public UpdateData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(UpdateData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * forceType is not among the arguments, so an update built here keeps forceType 0.
     */
    public void setData(String title, String message, String url, String cacheUrl) {
        UpdateData updateData = new UpdateData();
        updateData.title = title;
        updateData.message = message;
        updateData.url = url;
        updateData.cacheUrl = cacheUrl;
        this.data = updateData;
    }

    /**
     * Inner and not static, so an instance can only be made with an enclosing UpdateCheckBean, as
     * setData does.
     */
    public class UpdateData {

        String title;
        String message;
        String url;
        String cacheUrl;
        int forceType;


        public String getCacheUrl() {
            return cacheUrl;
        }

        public int getForceType() {
            return forceType;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /**
         * With a cacheUrl set, url is replaced by it; with none, url stays as it was.
         */
        public void setUrlFromCache() {
            if (null != cacheUrl) {
                url = cacheUrl;
            }
        }
    }
}
