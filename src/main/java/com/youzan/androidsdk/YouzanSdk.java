/*
 * Static entry point holding one SdkAdapter. init validates the client ID, stores the adapter,
 * applies the debug flag, initializes the adapter and then the client setup. start or
 * startWithConfig follows init. Every entry except isInitialized throws IllegalStateException
 * while no adapter is set.
 */
package com.youzan.androidsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.youzan.androidsdk.d.ClientSetup;

public class YouzanSdk {
    private static boolean debugMode = false;
    private static volatile SdkAdapter adapter;

    private static void checkAdapter() {
        if (adapter == null) {
            throw new IllegalStateException("You Should Init with A Valid SDK Adapter,YouzanBasicSDKAdapter for basic sdk, and YouzanHybridSDKAdapter for native sdk");
        }
    }


    /**
     * 是否完成初始化
     */
    public static boolean isInitialized() {
        if (adapter == null) return false;
        return adapter.isInitialized();
    }


    public static synchronized void init(@NonNull Context context, @NonNull String clientId, @NonNull SdkAdapter sdkAdapter) {
        // Validation runs first, so an invalid ID throws before any adapter is stored.
        clientId = ClientIdValidator.validateClientId(clientId);
        adapter = sdkAdapter;
        // Catches a null sdkAdapter, which has already been assigned to the field by this point.
        checkAdapter();

        adapter.applyDebugMode(debugMode);

        adapter.init(context, clientId);
        ClientSetup.init(context, clientId);
    }

    public static synchronized void start(@NonNull Context context) {
        checkAdapter();
        adapter.initModules(context);
    }

    public static synchronized void startWithConfig(@NonNull Context context, @NonNull SdkConfig config) {
        checkAdapter();
        adapter.initModulesWithConfig(context, config);
    }

    public static synchronized SdkAdapter getAdapter() {
        checkAdapter();
        return adapter;
    }
}
