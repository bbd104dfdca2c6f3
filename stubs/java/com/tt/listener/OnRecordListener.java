// Stand-in for the com.tt speech-evaluation SDK: recording events (VAD status and intensity while
// recording, the result JSON at the end).
package com.tt.listener;

public interface OnRecordListener {
    void onRecordStart();

    void onRecording(int vadStatus, int intensity);

    void onRecordEnd(String result);
}
