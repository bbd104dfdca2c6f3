/*
 * Wraps a speech evaluation SDK. On construction it registers an init listener on the shared
 * engine settings, then starts an SDK init for the requested server type on an IO thread. That
 * listener sets initSuccess, and start checks it before passing a core type, file path and
 * reference text to the SDK. Recording callbacks forward volume and VAD changes to optional
 * listeners, and the final JSON is parsed into an overall score. Calling init again disposes the
 * previous subscription first, and releaseEngine releases the SDK and cancels any pending init.
 */
package com.torletec.zhuozan.voicelib

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.tt.listener.OnInitEngineListener
import com.tt.listener.OnRecordListener
import com.tt.setting.EngineSetting
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class EvaluateEngine(private val context: Context, var serverType: String) {

    private val setting: EngineSetting = EngineSetting.getInstance(context)
    /**
     * Set only by the SDK's init-success callback and never reset here; start refuses to evaluate
     * until it is true.
     */
    private var initSuccess = false
    private var disposable: Disposable? = null

    init {
        // Registered before init(serverType) is called below, so the listener is already in place
        // when the SDK starts initializing.
        setting.setOnInitEngineListener(object : OnInitEngineListener {
            override fun onStartInitEngine() {
                Log.i("EvaluateEngine", "onStartInitEngine...")
            }

            override fun onInitEngineSuccess() {
                Log.i("EvaluateEngine", "onInitEngineSuccess...")
                initSuccess = true
            }

            override fun onInitEngineFailed() {
                Log.i("EvaluateEngine", "onInitEngineFailed...")
            }

        }).setNeedUpdateOnlineProvision(true)
            .setUseOnlineProvision(true)

        init(serverType)
    }

    fun stop() {
        EvaluationSdk.getInstance(context).init()
    }

    /**
     * Cloud is tried before native. For "cloud", the cloud observable initializes the SDK and
     * emits, and concat never subscribes to the native one. For "native", the cloud observable
     * completes empty and the native one runs. Any other value leaves both empty, so firstOrError
     * fails and only the error log runs.
     */
    fun init(serverType: String) {
        // Drops an earlier init that has not finished yet, so two selections cannot race to set
        // serverType.
        disposable?.dispose()
        // The first observable that emits decides which engine type is used
        disposable =
            Observable.concat(
                createCloudObservable(serverType),
                createNativeObservable(serverType)
            ).firstOrError().subscribeOn(
                Schedulers.io()
            ).subscribe(Consumer {
                // Runs on the IO scheduler, so serverType is written off the main thread.
                this.serverType = it
            }, Consumer<Throwable> {
                // Errors from the selection or an SDK init call are logged here.
                Log.e("EvaluateEngine", "init engine error", it)
            })
    }

    private fun createNativeObservable(type: String): Observable<String> {
        return Observable.create { emitter ->
            if (type == "native") {
                EvaluationSdk.getInstance(context)
                    .initNative(AppConfig.appKey(), AppConfig.secretKey(), "userId", setting)
                emitter.onNext("native")
                emitter.onComplete()
            } else {
                emitter.onComplete()
            }
        }
    }

    private fun createCloudObservable(type: String): Observable<String> {
        return Observable.create { emitter ->
            if (type == "cloud") {
                EvaluationSdk.getInstance(context)
                    .initCloud(AppConfig.appKey(), AppConfig.secretKey(), "userId", setting)
                emitter.onNext("cloud")
                emitter.onComplete()
            } else {
                emitter.onComplete()
            }
        }
    }

    fun start(
        coreType: String,
        filePath: String,
        text: String,
        evaluationResultCallback: (Int, String) -> Unit,
        volumeListener: RecordVolumeListener?,
        evaluateOnErrorCallback: (() -> Unit)?,
        initErrorCallback: (() -> Unit)?,
        vadListener: RecordVadListener? = null
    ) {
        if (initSuccess) {
            EvaluationSdk.getInstance(context).start(
                coreType, filePath, text, 0,
                object : OnRecordListener {
                    // Int.MIN_VALUE acts as "no status seen yet", so the first status of each
                    // recording is always reported.
                    private var vadStatus = Int.MIN_VALUE

                    override fun onRecordStart() {
                        vadStatus = Int.MIN_VALUE
                        vadListener?.onRecordStart()
                    }

                    override fun onRecording(status: Int, intensity: Int) {
                        volumeListener?.onVolumeChanged(intensity)
                        // Only changes are forwarded; for example, statuses 1, 1, 2 reach the VAD
                        // listener as 1 and then 2. Volume is forwarded on every call.
                        if (vadStatus != status) {
                            vadStatus = status
                            Log.i("EvaluateEngine", "vadStatus Change:$status")
                            vadListener?.onVadStatusChange(status)
                        }
                    }

                    override fun onRecordEnd(finalResultString: String) {
                        try {
                            val json = finalResultString.trim()
                            // A final string without a "result" object is treated as an evaluation
                            // error rather than a score.
                            val pronObj = JSONObject(json).optJSONObject("result")
                            if (pronObj != null) {
                                // optInt yields 0 when "overall" is missing or not numeric, so a
                                // result object without it reports a score of 0.
                                val scoreStr = pronObj.optInt("overall")
                                // The score callback is posted to the main looper, whereas both
                                // error paths invoke their callback directly on the thread that
                                // delivered onRecordEnd.
                                Handler(Looper.getMainLooper()).post {
                                    evaluationResultCallback(scoreStr, finalResultString)
                                }
                            } else {
                                evaluateOnErrorCallback?.invoke()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            evaluateOnErrorCallback?.invoke()
                        }
                    }
                })
        } else {
            // Called synchronously when the SDK has not yet reported a successful init.
            initErrorCallback?.invoke()
        }
    }

    /**
     * Also disposes any init still in progress, so its subscriber no longer updates serverType.
     */
    fun releaseEngine() {
        EvaluationSdk.getInstance(context).release()
        disposable?.dispose()
    }
}
