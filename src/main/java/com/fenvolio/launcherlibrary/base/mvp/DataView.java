/*
 * Contract for a view that shows loaded data of type T, toggles a loading indicator and reports
 * whether it is empty.
 */
package com.fenvolio.launcherlibrary.base.mvp;

/**
 * Data View
 */

public interface DataView<T> {

    void showData(T data);

    void showLoading();

    void hideLoading();

    boolean isEmpty();

}
