/*
 * Callback that receives each published message with its channel name.
 */
package com.fenvolio.callback;

import org.jetbrains.annotations.Nullable;

public interface MessageListener {

    void onMessage(@Nullable String channel, @Nullable String message);
}
