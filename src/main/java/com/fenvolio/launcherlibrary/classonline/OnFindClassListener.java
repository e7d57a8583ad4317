/*
 * Callbacks for a class lookup; FindClassTask posts one of them to the main thread per run.
 */
package com.fenvolio.launcherlibrary.classonline;

import com.fenvolio.launcherlibrary.bean.PclassInfo;

import org.jetbrains.annotations.NotNull;

public interface OnFindClassListener {
    void onFound(@NotNull PclassInfo classInfo);

    void onNotFound();

    void onError(@NotNull Exception e);
}
