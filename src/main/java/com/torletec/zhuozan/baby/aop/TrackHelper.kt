/*
 * Sends screen views and events through one lazily built Google Analytics tracker. Every hit
 * carries custom dimension 1, which says whether PropertyPreference records a login. Building the
 * tracker passes its client id to AccountManagerImpl as a ga_cid cookie.
 */
package com.torletec.zhuozan.baby.aop

import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

object TrackHelper {
    private val propertyPreference = PropertyPreference(CommonHelper.context)

    /**
     * Built on first use only, so the cookie is set once per process.
     */
    private val gaTracker: Tracker by lazy {
        GoogleAnalytics.getInstance(CommonHelper.context).newTracker("UA-00000000-0").also {
            val gaCid = it.get("&cid")
            AccountManagerImpl.setupCookie("ga_cid=$gaCid")
        }
    }

    private fun setScreenName(screenName: String) {
        gaTracker.setScreenName(screenName)
    }

    private fun clearScreenName() {
        gaTracker.setScreenName(null)
    }

    fun sendGaScreenView(screenName: String) {
        setScreenName(screenName)
        // 自定义维度1: 是否注册用户
        gaTracker.send(HitBuilders.ScreenViewBuilder().setCustomDimension(1, getRegisterDimensions()).build())
        // Cleared right after the hit so later hits from the shared tracker are not tagged with
        // this screen.
        clearScreenName()
    }

    fun sendGaEvent(category: String, action: String, label:String) {
        gaTracker.send(HitBuilders
                .EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setCustomDimension(1, getRegisterDimensions())
                .build())

    }

    private fun getRegisterDimensions(): String {
        // The value is "registered user" after a login, else "unregistered user".
        return if(propertyPreference.hasBeenLogined()) "注册用户" else "非注册用户"
    }

}
