/*
 * Callbacks a download reports through: a fractional progress, the saved file path, or an error.
 */
package com.fenvolio.launcherlibrary.page.install;

import org.jetbrains.annotations.NotNull;

public interface DownloadCallback {
    void onError(@NotNull Exception e);

    void onProgress(float percent);

    void onSuccess(@NotNull String path);
}
