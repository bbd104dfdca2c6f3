package com.torletec.zhuozan.framework.base

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$page`
import com.torletec.zhuozan.baby.UncaughtExceptionHandlerImpl
import com.torletec.zhuozan.baby.business.util.ActivityTracker
import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.login.activity.WelcomeActivity
import com.torletec.zhuozan.baby.push.PushHelper
import com.torletec.zhuozan.baby.wxapi.WxLoginHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.share.CommonShareHelper
import com.torletec.zhuozan.framework.base.image.glide.GlideImageLoader
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.framework.base.provider.remote.getTimestamp
import com.torletec.zhuozan.framework.base.widget.env.EnvPreferenceFactory
import com.torletec.zhuozan.voicelib.VoiceManager
import com.youzan.basic.YouzanHelper
import io.reactivex.schedulers.Schedulers
import java.util.UUID

/**
 * Created by Android before any activity: sets up the helpers the app needs, and gives its
 * settings (the server domains of the chosen environment, the debug flag). It serves no data.
 */
class InitContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        CommonHelper.context = context!!.applicationContext
        ImageLoader.setStrategy(GlideImageLoader())
        ActivityTracker.register(context!!.applicationContext as Application)
        // A crash closes the open screens and starts the app again at its launcher (welcome) screen.
        UncaughtExceptionHandlerImpl.init(true, 1000, WelcomeActivity::class.java)
        // Request signatures follow the server's clock.
        ApiService.requestServerTimestamp().subscribeOn(Schedulers.io()).subscribe({ it.data?.let { RemoteAuthManager.setTimeOffset(it.timestamp - getTimestamp()) } }, {})
        // The device's id, made once, and its details go to the server on each start.
        if (AccountManagerImpl.getDeviceId().isEmpty()) AccountManagerImpl.setDeviceId(UUID.randomUUID().toString())
        ApiService.uploadDeviceInfo(AccountManagerImpl.getDeviceId(), PushHelper.instance.pushDeviceId, "android", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL,
                CommonHelper.getVersionName(), CommonHelper.getChannelId().toString(), "0", PushHelper.instance.pushChannel).subscribeOn(Schedulers.io()).subscribe({}, {})
        SensorsDataHelper.initSensor()
        AccountManagerImpl.logAppVersion()
        UserAgentUtil.initUserAgent()
        // ARouter finds route tables by a scan of the APK's dex files, which finds no root for the
        // app's "page" group (and nothing where there is no dex): both groups go in before init,
        // which looks up ARouter's own interceptor service.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        LogisticsCenter.addRouteGroupDynamic("page", `ARouter$$Group$$page`())
        ARouter.init(context!!.applicationContext as Application)
        WxLoginHelper.initHelper(CommonHelper.context)
        // The app has WeChat's app id only; the Weibo and QQ keys are not set.
        CommonShareHelper.initConfig("", "", "", "YOUR_WECHAT_APP_ID")
        VoiceManager.setTtsAppID("YOUR_TTS_APP_ID")
        YouzanHelper.initSDK(context!!.applicationContext, "YOUR_YOUZAN_CLIENT_ID")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    companion object {
        @JvmStatic
        fun isDebug() = CommonHelper.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

        @JvmStatic
        fun getMainDomain() = EnvPreferenceFactory(CommonHelper.context).getMainDomain()

        @JvmStatic
        fun getApiDomain() = EnvPreferenceFactory(CommonHelper.context).getApiDomain()
    }
}
