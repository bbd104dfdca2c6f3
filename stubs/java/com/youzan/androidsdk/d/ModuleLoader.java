// Stand-in for the Youzan shop SDK's module loader: keeps the config the modules start with.
package com.youzan.androidsdk.d;

import android.content.Context;

import com.youzan.androidsdk.SdkConfig;

public final class ModuleLoader {
    private static SdkConfig config;

    private ModuleLoader() {
    }

    public static synchronized void load(Context context) {
        load(context, new SdkConfig());
    }

    public static synchronized void load(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
    }
}
