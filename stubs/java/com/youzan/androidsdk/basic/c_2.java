// Stand-in for the Youzan shop SDK's adapter for its basic (web) SDK (obfuscated name as the app
// calls it): the basic SDK has no modules and nothing more to set up than SdkAdapter does.
package com.youzan.androidsdk.basic;

import android.content.Context;

import com.youzan.androidsdk.SdkAdapter;
import com.youzan.androidsdk.d.SdkModule;

import java.util.List;

public class c_2 extends SdkAdapter {

    @Override
    public void setDebugMode(boolean debugMode) {
    }

    @Override
    public void onInitialized() {
    }

    @Override
    protected void onInit(Context context, String clientId) {
    }

    @Override
    protected void onRelease() {
    }

    @Override
    protected void registerModules(Context context, List<SdkModule> modules) {
    }
}
