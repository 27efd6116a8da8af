/*
 * Shadows Retrofit's Platform so that its default callback executor posts each callback to the
 * main looper, as it does on a device. Tests then run those callbacks by idling the main looper.
 */
package com.dramerio.redrawkeyboard.net;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Retrofit picks its platform by the VM's name, so under the host it calls back on its own
 * threads; on a device (its Android platform) the callbacks are posted to the main thread.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Executor() {
            @Override
            public void execute(Runnable command) {
                // Posts to the main looper, so callbacks run in the order they were queued.
                new Handler(Looper.getMainLooper()).post(command);
            }
        };
    }
}
