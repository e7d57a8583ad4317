/*
 * Generic single-method listener that receives one result value of type T.
 */
package com.fenvolio.launcherlibrary.utils.callback;

public interface Callback<T>{
    void onResult(T result);
}
