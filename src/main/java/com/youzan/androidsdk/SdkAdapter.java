/*
 * Base class for a host SDK to subclass. init stores the application context, registers the client
 * ID, starts the session manager and calls the subclass hook before it marks itself initialized.
 * The start methods then load modules through the loader, with or without a config.
 */
package com.youzan.androidsdk;

import android.app.Application;
import android.content.Context;

import com.youzan.androidsdk.d.ClientRegistry;
import com.youzan.androidsdk.d.ModuleLoader;
import com.youzan.androidsdk.d.SdkModule;
import com.youzan.androidsdk.d.SessionManager;

import java.util.List;

public abstract class SdkAdapter {
    /**
     * Volatile, so a call to isInitialized on another thread sees the value written at the end of
     * init.
     */
    private volatile boolean initialized = false;

    protected Application application;

    /**
     * 是否完成初始化
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void init(Context context, String clientId) {
        application = (Application) context.getApplicationContext();
        ClientRegistry.register(context, clientId, true);
        SessionManager.getInstance().onInit(context);
        onInitialized();
        // Set last, so isInitialized stays false if any earlier step throws.
        this.initialized = true;
    }

    /**
     * 初始化模块
     */
    public void initModules(Context context) {
        ModuleLoader.load(context);
    }

    public void initModulesWithConfig(Context context, SdkConfig config) {
        ModuleLoader.load(context, config);
    }

    /**
     * Package-private: it switches SDK logging, then hands the same flag to the subclass.
     */
    void applyDebugMode(boolean debugMode) {
        YzLog.setEnabled(debugMode);
        setDebugMode(debugMode);
    }

    public abstract void setDebugMode(boolean debugMode);

    public abstract void onInitialized();

    protected abstract void onInit(Context context, String clientId);

    protected abstract void onRelease();

    protected abstract void registerModules(Context context, List<SdkModule> modules);
}
