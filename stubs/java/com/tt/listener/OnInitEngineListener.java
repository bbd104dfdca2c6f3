// Stand-in for the com.tt speech-evaluation SDK: engine init events.
package com.tt.listener;

public interface OnInitEngineListener {
    void onStartInitEngine();

    void onInitEngineSuccess();

    void onInitEngineFailed();
}
