// Stand-in for the com.tt speech-evaluation SDK's engine settings: holds the init listener and the
// online-provision flags.
package com.tt.setting;

import android.content.Context;

import com.tt.listener.OnInitEngineListener;

public final class EngineSetting {
    private static EngineSetting instance;

    private OnInitEngineListener onInitEngineListener;
    private boolean needUpdateOnlineProvision;
    private boolean useOnlineProvision;

    private EngineSetting() {
    }

    public static synchronized EngineSetting getInstance(Context context) {
        if (instance == null) instance = new EngineSetting();
        return instance;
    }

    public EngineSetting setOnInitEngineListener(OnInitEngineListener listener) {
        onInitEngineListener = listener;
        return this;
    }

    public OnInitEngineListener getOnInitEngineListener() {
        return onInitEngineListener;
    }

    public EngineSetting setNeedUpdateOnlineProvision(boolean need) {
        needUpdateOnlineProvision = need;
        return this;
    }

    public EngineSetting setUseOnlineProvision(boolean use) {
        useOnlineProvision = use;
        return this;
    }
}
