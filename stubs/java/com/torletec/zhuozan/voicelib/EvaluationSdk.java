// Stand-in for the speech-evaluation engine of the com.tt SDK, under the name and package where
// EvaluateEngine calls it. It cannot score pronunciation. initCloud/initNative report start and
// success to the EngineSetting's init listener. start() records the microphone (16 kHz mono PCM)
// into a WAV file at the given path and reports on the main thread (the app's listeners touch views)
// the start and, every 100 ms, the VAD status (0 waiting for voice,
// 1 voice heard, 2 voice ended by 1.5 s of silence) and the intensity (dB, 0 to about 90). It ends
// when init() or release() is called, or after 60 s, with {"result":{"overall":N}}, N being the
// share (0-100) of voiced frames between the first and the last voiced frame (0 when no voice was
// heard). Without a usable microphone it ends with {"error":"..."}.
package com.torletec.zhuozan.voicelib;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.tt.listener.OnInitEngineListener;
import com.tt.listener.OnRecordListener;
import com.tt.setting.EngineSetting;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class EvaluationSdk {
    private static final int RATE = 16000;
    private static final int FRAME = RATE / 10;
    private static final int MAX_FRAMES = 600;
    private static final int END_SILENCE_FRAMES = 15;
    private static final double VOICE_RMS = 500;

    private static EvaluationSdk instance;

    /** The running recording; a recording goes on while it is the current one. */
    private volatile Object session;

    private EvaluationSdk() {
    }

    public static synchronized EvaluationSdk getInstance(Context context) {
        if (instance == null) instance = new EvaluationSdk();
        return instance;
    }

    public void initCloud(String appKey, String secretKey, String userId, EngineSetting setting) {
        initEngine(setting);
    }

    public void initNative(String appKey, String secretKey, String userId, EngineSetting setting) {
        initEngine(setting);
    }

    private void initEngine(EngineSetting setting) {
        OnInitEngineListener listener = setting.getOnInitEngineListener();
        if (listener == null) return;
        listener.onStartInitEngine();
        listener.onInitEngineSuccess();
    }

    /** Stops the current recording; its listener then gets the result. */
    public void init() {
        session = null;
    }

    public void release() {
        session = null;
    }

    public void start(String coreType, String filePath, String text, int mode, OnRecordListener listener) {
        Object mine = new Object();
        session = mine;
        new Thread(() -> record(mine, filePath, listener), "evaluation-record").start();
    }

    private void record(Object mine, String filePath, OnRecordListener listener) {
        AudioRecord recorder;
        try {
            int buffer = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), FRAME * 2);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, buffer);
        } catch (RuntimeException e) {
            listener.onRecordEnd(error(e.toString()));
            return;
        }
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            listener.onRecordEnd(error("microphone unavailable"));
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        int frames = 0, voiced = 0, firstVoiced = -1, lastVoiced = -1, status = 0;
        try (RandomAccessFile out = new RandomAccessFile(filePath, "rw")) {
            out.setLength(0);
            out.write(new byte[44]);
            recorder.startRecording();
            main.post(listener::onRecordStart);
            short[] samples = new short[FRAME];
            ByteBuffer bytes = ByteBuffer.allocate(FRAME * 2).order(ByteOrder.LITTLE_ENDIAN);
            while (session == mine && frames < MAX_FRAMES) {
                int read = recorder.read(samples, 0, FRAME);
                if (read <= 0) break;
                bytes.clear();
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    sum += samples[i] * (double) samples[i];
                    bytes.putShort(samples[i]);
                }
                out.write(bytes.array(), 0, read * 2);
                double rms = Math.sqrt(sum / read);
                if (rms > VOICE_RMS) {
                    voiced++;
                    if (firstVoiced < 0) firstVoiced = frames;
                    lastVoiced = frames;
                    status = 1;
                } else if (status == 1 && frames - lastVoiced >= END_SILENCE_FRAMES) {
                    status = 2;
                }
                frames++;
                int heard = status, level = (int) Math.max(0, 20 * Math.log10(Math.max(rms, 1)));
                main.post(() -> listener.onRecording(heard, level));
            }
            recorder.stop();
            writeWavHeader(out, (int) out.length() - 44);
        } catch (IOException | RuntimeException e) {
            listener.onRecordEnd(error(e.toString()));
            return;
        } finally {
            recorder.release();
        }
        int overall = voiced == 0 ? 0 : voiced * 100 / (lastVoiced - firstVoiced + 1);
        listener.onRecordEnd("{\"result\":{\"overall\":" + overall + "}}");
    }

    private static void writeWavHeader(RandomAccessFile out, int dataLength) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        out.seek(0);
        out.write(header.array());
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
