/*
 * Serializable holder for a login alert response: a result code, a message and a nested AlertData
 * with its own code and signMessage. Fields are package-private and exposed through plain getters
 * and setters, with no checks or defaults beyond Java's zero and null.
 */
package com.fenvolio.launcherlibrary.bean;

import java.io.Serializable;

public class LoginAlertBean implements Serializable {

    String msg;
    private AlertData data;
    int result;

    public AlertData getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public void setData(AlertData data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * As a non-static inner class, each AlertData keeps a reference to its enclosing
     * LoginAlertBean, so one can only be created through an outer instance, and Java serialization
     * writes that outer object along with it.
     */
    public class AlertData implements Serializable{

        int code;
        String signMessage;

        public int getCode() {
            return code;
        }

        public String getSignMessage() {
            return signMessage;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setSignMessage(String signMessage) {
            this.signMessage = signMessage;
        }
    }

}
