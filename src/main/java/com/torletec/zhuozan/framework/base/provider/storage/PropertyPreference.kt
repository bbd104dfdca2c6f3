/*
 * Holds app-wide flags and small values in one preference file: guide-shown flags, first-run
 * state, version numbers, login and device markers, cached community data and per-lesson progress.
 * Most accessors read and write a fixed private key through the BasePreference helpers, with fixed
 * defaults on read. Lesson progress instead uses the caller's lesson id as its key, and unlock
 * progress uses that id with an "_unlocked" suffix. The main page guide flag is keyed by the
 * configured guide version, and the ad time bypasses the helpers and goes through
 * sharedPreferences2 directly.
 */
package com.torletec.zhuozan.framework.base.provider.storage

import android.content.Context
import com.torletec.zhuozan.framework.base.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * store property into SharedPreferences
 * @param context Context object
 */
class PropertyPreference(context: Context) : BasePreference(context) {

    override val name = "DadaBabyProperties"

    private val hasShowGuidePageKey = "hasShowGuidePage"
    private val hasShowPurchaseGuideKey = "hasShowPurchaseGuide"
    private val versionAppKey = "versionApp"
    private val isFirstRunKey = "isFirstRun"
    private val guideVersionKey = "guideVersionKey"
    private val myFragmentItemsKey = "myFragmentItems"
    private val adLastShowTimeKey = "ad_last_show_time"
    private val mainPageGuideKey = "mainPageGuide"
    private val mainPageHashBeenCreatedKey = "mainPageHashBeenCreated"
    private val hasBeenLoginedKey = "hasBeenLogined"
    private val communityDataKey = "communityData"
    private val localVoiceFileNameKey = "localVoiceFileName"

    /**
     * whether the guide page has been shown on first use of the app
     */

    fun getHasShowGuidePage(): Boolean {
        // Reads false until the flag has been stored.
        return getBoolean2(hasShowGuidePageKey, false)
    }

    fun setHasShowGuidePage(hasShowGuidePage: Boolean) {
        setBoolean(hasShowGuidePageKey, hasShowGuidePage)
    }

    fun getHasShowPurchaseGuide(): Boolean {
        return getBoolean2(hasShowPurchaseGuideKey, false)
    }

    fun setHasShowPurchaseGuide(hasShowPurchaseGuide: Boolean) {
        setBoolean(hasShowPurchaseGuideKey, hasShowPurchaseGuide)
    }

    /**
     * version of application
     * @property versionApp
     */
    var versionApp: Int
        get() = getInt2(versionAppKey, 0)
        set(versionApp) = setInt(versionAppKey, versionApp)


    /**
     * Reads true until setNotFirstRun stores false; nothing in this class sets it back to true.
     */
    val isFirstRun: Boolean
        get() = getBoolean2(isFirstRunKey, true)

    var guideVersion: Int
        get() = getInt2(guideVersionKey, 0)
        set(version) = setInt(guideVersionKey, version)


    fun setNotFirstRun() {
        setBoolean(isFirstRunKey, false)
    }

    /**
     * Kept as one plain string; how the items are encoded inside it is up to the callers.
     */
    var myFragmentItems: String
        get() = getString2(myFragmentItemsKey)
        set(items) = setString(myFragmentItemsKey, items)


    /**
     * A Long is written straight through the editor of sharedPreferences2. apply updates the
     * in-memory value at once and writes to disk in the background.
     */
    fun storeAdLastShowTime(timestamp: Long) {
        val editor = sharedPreferences2.edit()
        editor.putLong(adLastShowTimeKey, timestamp)
        editor.apply()
    }

    fun getAdvLastShowTime(): Long {
        // Returns 0 when no time has been stored.
        return sharedPreferences2.getLong(adLastShowTimeKey, 0)
    }

    fun setMainPageGuideHasShown() {
        // The key carries the configured guide version, so version 3 gives "mainPageGuide|3", and
        // a new config_guide_version makes the guide read as not shown again.
        val key = mainPageGuideKey + "|" + CommonHelper.context.resources.getInteger(R.integer.config_guide_version)
        setBoolean(key, true)
    }

    fun getMainPageGuideHasShown(): Boolean {
        // The key must be built exactly as setMainPageGuideHasShown builds it, or the stored flag
        // is never found.
        var key = mainPageGuideKey + "|" + CommonHelper.context.resources.getInteger(R.integer.config_guide_version)
        return getBoolean2(key, false)
    }

    fun setMainPageHashBeenCreated() {
        setBoolean(mainPageHashBeenCreatedKey, true)
    }

    /**
     * store lesson progress into SharedPreferences
     * @param userLessonId
     * @param progress
     */
    fun saveLessonProgress(userLessonId: String, progress: String) {
        // The lesson id itself is the key, in the same file as the fixed keys above.
        setString(userLessonId, progress)
    }

    /**
     * load lesson progress from SharedPreferences
     * @param userLessonId
     * @return the progress stored
     */
    fun getLessonProgress(userLessonId: String): String {
        return getString2(userLessonId)
    }

    /**
     * delete lesson progress from SharedPreferences
     * @param userLessonId
     */
    fun removeLessonProgress(userLessonId: String): Unit {
        removeData(userLessonId)
    }

    fun hasBeenLogined(): Boolean {
        return getBoolean2(hasBeenLoginedKey, false)
    }

    fun saveHasBeenLogined(hasBeenLogined: Boolean) {
        setBoolean(hasBeenLoginedKey, hasBeenLogined)
    }

    fun storeCommunityData(communityData: String?) {
        // A null argument is ignored, and any earlier stored data stays in place.
        communityData?.let {
            setString(communityDataKey, communityData)
        }
    }

    fun loadCommunity(): String? {
        val result = getString2(communityDataKey)
        // An empty stored value is returned as null, so callers check only for null.
        if (result.isEmpty()) {
            return null
        } else {
            return result
        }
    }

    fun storeLocalVoiceResFileName(fileName: String) {
        setString(localVoiceFileNameKey, fileName)
    }

    fun getLocalVoiceResFileName(): String {
        return getString2(localVoiceFileNameKey)
    }

    private val completePartsKey = "completeParts"

    fun savePartUnlockedProgress(lessonid: String, partId: String) {
        // Lesson "L7" keeps its unlocked part id under "L7_unlocked", apart from its progress
        // under "L7".
        setString("${lessonid}_unlocked", partId)
    }

    fun getPartUnlockedProgress(lessonid: String): String {
        return getString2("${lessonid}_unlocked")
    }

    private val hasShownDragGuideKey = "hasShownDragGuide"
    fun getHasShownDragGuide(): Boolean = getBoolean2(hasShownDragGuideKey, false)

    fun setHasShownDragGuide(hasShownDragGuide: Boolean) {
        setBoolean(hasShownDragGuideKey, hasShownDragGuide)
    }

    private val hasShownChoiceGuideKey = "hasShownChoiceGuideKey"
    fun getHasShownChoiceGuideKey() = getBoolean2(hasShownChoiceGuideKey, false)

    fun setHasShownChoiceGuideKey(hasShownChoiceGuide: Boolean) {
        setBoolean(hasShownChoiceGuideKey, hasShownChoiceGuide)
    }

    private val hasShownColoringGuideKey = "hasShownColoringGuideKey"
    fun getHasShownColoringGuideKey() = getBoolean2(hasShownColoringGuideKey, false)

    fun setHasShownColoringGuideKey(hasShownColoringGuide: Boolean) {
        setBoolean(hasShownColoringGuideKey, hasShownColoringGuide)
    }

    /**
     * The last user's uid is kept here and read back through getLastUid.
     */
    private val lastUidKey = "lastUidKey"
    fun getLastUid(): String = getString2(lastUidKey)

    fun setLastUid(uid: String) {
        setString(lastUidKey, uid)
    }

    /**
     * The device id is a plain string under its own fixed key, and setDeviceId overwrites it.
     */
    private val babyDeviceIdKey = "babyDeviceId"
    fun getDeviceId(): String = getString2(babyDeviceIdKey)

    fun setDeviceId(deviceId: String) = setString(babyDeviceIdKey, deviceId)
}
