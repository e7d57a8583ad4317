/*
 * Progress, success and error callbacks that UpdateDialog hands to a download starter.
 */
package com.fenvolio.launcherlibrary.update;

import org.jetbrains.annotations.NotNull;

public interface DownloadListener {

    void onSuccess(@NotNull String path);

    void onError(@NotNull Exception e);

    void onProgress(float progress);
}
