/*
 * Result listener with separate no-argument hooks for success and failure.
 */
package com.fenvolio.launcherlibrary.listener;

/**
 * Callback
 */

public interface Callback {

    void onSuccess();

    void onFailure();

}
