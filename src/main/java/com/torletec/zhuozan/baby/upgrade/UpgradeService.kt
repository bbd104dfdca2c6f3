/*
 * Runs a single APK download as an Android service, shows its progress in a notification and opens
 * the package installer when it finishes. onStartCommand reads the "url" extra only on the first
 * start with an intent. It builds the notification, picks a cache file and passes it to
 * DownloadManager. DownloadManager's callbacks then drive updateProgress, notifySuccess or
 * notifyFailure. Bound clients reach the service through UpdateBinder and register
 * UpgradeUiCallback listeners. These are held as weak references, and each notify pass drops
 * listeners that were collected.
 */
package com.torletec.zhuozan.baby.upgrade

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.transmit.DownloadCallback
import com.torletec.zhuozan.framework.base.transmit.DownloadManager
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import java.io.File
import java.lang.ref.WeakReference

class UpgradeService : Service(), UpgradeCallback {

    inner class UpdateBinder : Binder() {
        val service: UpgradeService
            get() = this@UpgradeService
    }

    private val binder = UpdateBinder()

    /**
     * Chosen in onStartCommand; callbacks that arrive after onDestroy delete it.
     */
    private var storedFile: File? = null

    private var manager: NotificationManager? = null
    private lateinit var builder: NotificationCompat.Builder
    private lateinit var appName: String
    private var icoResId = 0           // 通知栏显示图标ResId
    /**
     * Last percentage shown. updateProgress acts only when a new value exceeds it by more than 1,
     * so from 10 a value of 11 is skipped and 12 is shown.
     */
    private var lastProgressNumber = 0 // 上一次更新进度
    /**
     * Set on the first start, so any later onStartCommand calls are ignored. It is never reset, so
     * isStarted stays true for the rest of the service's life.
     */
    private var startDownload = false
    /**
     * The startId of the first start, reused for every notify so each update replaces the same
     * notification.
     */
    private var notifyId = 0
    private var destroyed = false
    private lateinit var downloadUrl: String
    /**
     * Weak references, so a registered screen is not kept alive by the service.
     */
    private var uiCallBack: ArrayList<WeakReference<UpgradeUiCallback>>? = null

    override fun onCreate() {
        super.onCreate()
        uiCallBack = ArrayList()
        appName = CommonHelper.getAppName(this)
        icoResId = CommonHelper.getIcon(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        NotificationManagerCompat.from(this).cancelAll()
        destroyed = true
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!startDownload && intent != null) {
            startDownload = true
            downloadUrl = intent.getStringExtra("url")
            this.notifyId = startId
            buildNotification() // 创建通知
            val downLoadDir = getDownloadDir()
            storedFile = File(downLoadDir, getSaveFileName(downloadUrl))
            storedFile?.let {
                // Creates the parent folder only if it is missing; getDownloadDir has normally
                // created it already.
                it.parentFile?.takeIf { p -> !p.exists() }?.apply { mkdirs() }
            }
            DownloadManager.run(downloadUrl, storedFile!!, object : DownloadCallback {
                override fun onProgress(progress: Long, contentLength: Long, done: Boolean) {
                    // Converts bytes to a percentage, e.g. 512 of 2048 gives 25.
                    val num = (progress.toFloat() / contentLength * 100).toInt()
                    updateProgress(num)
                }
                override fun onSuccess() {
                    // If the service was destroyed before the download ended, the file is removed
                    // instead of being installed.
                    if (!destroyed) {
                        storedFile?.also { notifySuccess(it.absolutePath) }
                    } else {
                        storedFile?.also { it.delete() }
                    }
                }
                override fun onFailure() {
                    if (!destroyed) {
                        notifyFailure()
                    } else {
                        storedFile?.also { it.delete() }
                    }
                }
            })
            // Swaps the title for the app name and keeps the "prepare" text. It also prunes
            // listeners that were collected.
            refreshNotification()
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    private fun buildNotification() {
        //create notification
        manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        builder = NotificationCompat.Builder(this, "download")
        builder.run {
            setContentTitle(getString(R.string.update_app_model_prepare))
                .setWhen(System.currentTimeMillis())
                .setProgress(100, 1, false)
                .setOnlyAlertOnce(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(longArrayOf(0))
                .setSound(null)
                .setSmallIcon(icoResId)
                .setLargeIcon(BitmapFactory.decodeResource(resources, icoResId))
        }
        // From O onward the notification needs the "download" channel that the builder names.
        // IMPORTANCE_MIN, with lights, vibration and sound off, keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_MIN
            val channel =
                NotificationChannel("download", "download_notify", importance)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            channel.setSound(null, null)
            manager?.createNotificationChannel(channel)
        }
        manager?.notify(notifyId, builder.build())
    }

    private fun getDownloadDir(): File {
        val downloadPath: File
        // Uses the external cache when storage is mounted, otherwise the internal cache, both
        // under "update".
        downloadPath = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            File(externalCacheDir, "update")
        } else {
            File(cacheDir, "update")
        }
        if (!downloadPath.exists()) {
            downloadPath.mkdirs()
        }
        return downloadPath
    }

    private fun getSaveFileName(url: String?): String {
        return if (url != null && !TextUtils.isEmpty(url)) {
            url.substring(url.lastIndexOf("/"))
        } else {
            "noName.apk"
        }
    }

    private fun installIntent(apkFile: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri: Uri
        // From N onward the installer gets a FileProvider content URI with a read grant, whose
        // authority is the package name plus ".fileProvider"; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            uri =
                FileProvider.getUriForFile(this, "${applicationContext.packageName}.fileProvider", File(apkFile))
        } else {
            uri = Uri.fromFile(File(apkFile))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        return intent
    }

    fun refreshNotification() {
        builder.run { setContentTitle(appName) }
        builder.run { setContentText(getString(R.string.update_app_model_prepare)) }
        manager?.notify(notifyId, builder.build())
        uiCallBack?.run {
            // After removeAt shifts later entries down, index-- and then index++ re-check the same
            // position.
            var index = 0
            while (index < size) {
                val callback = this[index].get()
                callback ?: run {
                    this.removeAt(index--)
                }
                index++
            }
        }

    }

    fun updateProgress(progress: Int) {
        if (progress - lastProgressNumber > 1) {
            lastProgressNumber = progress
            builder.setProgress(100, progress, false)
            // Formats the text with the number and a "%" sign, e.g. 42 and "%".
            val context = getString(R.string.update_app_model_progress, progress, "%")
            builder.setContentText(context)
            manager?.notify(notifyId, builder.build())

            uiCallBack?.run {
                var index = 0
                while (index < size) {
                    val callback = this[index].get()
                    // onProgress returns Unit, so the elvis branch runs only when the reference
                    // was cleared.
                    callback?.onProgress(progress) ?: run {
                        this.removeAt(index--)
                    }
                    index++
                }
            }

        }
    }

    fun notifySuccess(apkFile: String) {
        val intent = installIntent(apkFile)
        // Cancels the notification, starts the installer and stops the service before listeners
        // hear of success.
        manager?.cancelAll()
        startActivity(intent)
        stopSelf()
        uiCallBack?.run {
            var index = 0
            while (index < size) {
                val callback = this[index].get()
                callback?.onSuccess() ?: run {
                    this.removeAt(index--)
                }
                index++
            }
        }
    }

    fun notifyFailure() {
        manager?.cancelAll()
        stopSelf()
        // Shows a failure toast after the notification is gone and the service is told to stop.
        ToastHelper.toast(getString(R.string.update_app_model_update_failed))
        uiCallBack?.run {
            var index = 0
            while (index < size) {
                val callback = this[index].get()
                callback?.onFailure() ?: run {
                    this.removeAt(index--)
                }
                index++
            }
        }
    }

    override fun saveUiCallback(callback: UpgradeUiCallback) {
        uiCallBack?.run {
            add(WeakReference(callback))
        }
    }

    override fun removeUiCallback(callback: UpgradeUiCallback) {
        uiCallBack?.run {
            for (index in 0 until size) {
                val current = this[index].get()
                // Compares with equals and removes only the first match; it does not prune cleared
                // references.
                if (current != null && current == callback) {
                    removeAt(index)
                    return
                }
            }
        }
    }

    override fun isStarted(): Boolean {
        return startDownload
    }
}
