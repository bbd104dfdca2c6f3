/*
 * Sets up the Sensors Data analytics SDK once per process and attaches the device id, the user id
 * read from the stored token, and login and phone state as super properties sent with every event.
 * initSensor builds the shared SDK instance, so it must succeed before the other public methods,
 * which fetch that instance without a context. Event data is turned into JSON with Gson before
 * tracking.
 */
package com.torletec.zhuozan.baby.business.util

import android.content.Context
import android.webkit.WebView
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.common.TrackEvent
import com.torletec.zhuozan.framework.base.common.TrackEventData
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.widget.env.EnvPreferenceFactory
import com.torletec.zhuozan.framework.base.widget.env.EnvType
import com.google.gson.Gson
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI.AutoTrackEventType
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI.DebugMode
import org.json.JSONObject

object SensorsDataHelper {

    /**
     * Created only on the first track call that carries event data.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    // 初始化
    private var sensorInited = false

    fun initSensor() {
        // A blank device id returns before the flag is set, so a later call can still initialise.
        if (sensorInited) {
           return
        }

        val deviceId = AccountManagerImpl.getDeviceId()
        if (deviceId.isBlank()) {
            return
        }

        sensorInited = true
        initSensorsData(CommonHelper.context, deviceId)
        var userId: String? = null
        var isLogin = true
        // A blank or missing id leaves userId null, giving isLogin false and isBindPhone false.
        JWTHelper.getUserIdFromToken(AccountManagerImpl.getToken())?.apply {
            if (isNotBlank()) {
                userId = this
            }
        }
        var isBindPhone = false
        if (userId != null) {
            login(userId ?: "")
            // Counts the phone as bound only when stored user info has a non-blank phone; null
            // info gives false.
            AccountManagerImpl.getAccountUserInfo().let { userInfo->
                isBindPhone = userInfo?.phone.isNullOrBlank().not()
            }
        }
        else {
            isLogin = false
        }

        // All four values are passed here, so the login and phone states are always registered at
        // startup.
        publicAttributesSetting(deviceId, userId, isBindPhone, isLogin)

    }

    private fun initSensorsData(context: Context, identify: String?) {
        var debugMode = DebugMode.DEBUG_OFF
        val env = EnvPreferenceFactory(context).getEnvType()

        // RC无法获取到Env
        val isRc: Boolean = "2.6.5".indexOf("RC") >= 0

        //非生产环境全部默认debugMode
        if (isRc || env != EnvType.PRODUCTION) {
            debugMode = DebugMode.DEBUG_AND_TRACK
        }

        // The server domain comes from the environment type; RC forces the TEST domain.
        val api = SensorsDataAPI.sharedInstance(context, (if (isRc) EnvType.TEST else env).getSensorsDataDoMain(), debugMode)

        // A null or blank id skips identify.
        if (!identify.isNullOrBlank()) {
            api.identify(identify)
        }

        // Any non-production environment also enables SDK logging.
        if (debugMode != DebugMode.DEBUG_OFF) {
            api.enableLog(true)
        }

        initInstallSetting(api)
        autoTrackSetting(api)

        api.trackFragmentAppViewScreen()
        api.enableHeatMap()
    }

    private fun autoTrackSetting(api: SensorsDataAPI) {
        val eventList = ArrayList<AutoTrackEventType>()
        //应用启动事件
        eventList.add(AutoTrackEventType.APP_START)
        //应用退出事件
        eventList.add(AutoTrackEventType.APP_END)
        // Only app start and app end events are auto-tracked.
        api.enableAutoTrack(eventList)
    }

    fun initWebViewTrack(webView: WebView) {
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true)
    }

    fun login(id: String) { SensorsDataAPI.sharedInstance().login(id) }

    private fun initInstallSetting(api: SensorsDataAPI) {
        val channelId = CommonHelper.getChannelId()

        val properties = JSONObject()
        properties.put("DownloadChannel", channelId)
        // Sends an AppInstall event carrying the channel id as DownloadChannel.
        api.trackInstallation("AppInstall", properties)
    }

    /**
     * Null arguments are left out of the JSON, so the public overload adds only the values it is
     * given.
     */
    private fun publicAttributesSetting(api: SensorsDataAPI, deviceId: String?, userId: String?, isBindPhone: Boolean?, isLogin: Boolean?) {
        val properties = JSONObject()
        properties.put("platform", "AndroidApp")
        if (!deviceId.isNullOrBlank()) {
            properties.put("baby_device_id", deviceId)
        }
        if (!userId.isNullOrBlank()) {
            properties.put("baby_user_id", userId)
        }
        if (isBindPhone != null) {
            properties.put("phone_state", if (isBindPhone) "已绑手机号" else "未绑手机号")
        }
        if (isLogin != null) {
            properties.put("login_state", if (isLogin) "已登录" else "未登录")
        }
        api.registerSuperProperties(properties)
    }

    fun publicAttributesSetting(deviceId: String? = null, userId: String? = null, isBindPhone: Boolean? = null, isLogin: Boolean? = null) {
        val api = SensorsDataAPI.sharedInstance()
        publicAttributesSetting(api, deviceId,  userId, isBindPhone, isLogin)
    }

    fun track(event: TrackEvent, eventData: TrackEventData?) {
        // Null event data sends null properties; otherwise the data is serialised to a JSON string
        // and parsed into a JSONObject.
        SensorsDataAPI.sharedInstance().track(event.getNameStr(), eventData?.run { JSONObject(gson.toJson(eventData)) })
    }
}
