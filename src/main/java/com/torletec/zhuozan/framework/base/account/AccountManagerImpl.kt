/*
 * Keeps the signed-in account, its token and the device id in memory, backed by AccountPreference
 * and PropertyPreference, and mirrors the token into WebView cookies. Getters fill their cache
 * from storage on first use. login and saveAccount write both the cache and storage, then login
 * pushes the b_token cookie and records that a login has happened. changeUserInfo merges profile
 * edits into the cached account and persists it, while clearAccountInfo and loginOut drop the
 * cache, blank the cookies and wipe account storage.
 */
package com.torletec.zhuozan.framework.base.account

import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.torletec.zhuozan.framework.base.common.AppConstant
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.model.UserInfo
import com.torletec.zhuozan.framework.base.provider.storage.AccountPreference
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

object AccountManagerImpl : AccountManager<AccountUserInfo> {

    private var accountUserInfo: AccountUserInfo? = null
    private val accountPreference: AccountPreference = AccountPreference(CommonHelper.context)
    private val propertyPreference: PropertyPreference = PropertyPreference(CommonHelper.context)
    private var deviceId = ""

    private var token = ""

    /**
     * An empty cache counts as unloaded, so an empty stored id is reread from PropertyPreference
     * on every call.
     */
    fun getDeviceId(): String {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = propertyPreference.getDeviceId()
        }
        return deviceId
    }

    fun setDeviceId(data: String) {
        propertyPreference.setDeviceId(data)
        deviceId = data
    }

    fun getAccountUserInfo(): AccountUserInfo? {
        // Loading the account also seeds token, so getToken after a cold start returns the stored
        // token without another read.
        if (accountUserInfo == null) {
            accountUserInfo = accountPreference.accountUserInfo
            token = accountUserInfo?.token ?: ""
        }
        return accountUserInfo
    }

    private fun setAccountUserInfo(userInfo: AccountUserInfo?) {
        token = userInfo?.token ?: ""
        accountUserInfo = userInfo
    }

    fun getToken(): String {
        if (TextUtils.isEmpty(token)) {
            token = getAccountUserInfo()?.token ?: ""
        }
        return token
    }

    fun setToken(token: String) {
        // The account is read from storage rather than the cache; when none is stored, only the
        // in-memory token changes and no cookie is written.
        this.token = token
        accountPreference.accountUserInfo?.let {
            it.token = token
            login(it)
        }
    }

    fun getUserInfo(): UserInfo {
        return if (getAccountUserInfo() != null) {
            val info = getAccountUserInfo()
            // Name, sex and birthday are force-unwrapped, so a stored account lacking any of them
            // throws here.
            UserInfo(name = info!!.name!!,
                     gender = info.sex!!,
                     birthday = info.birthday!!,
                     headUrl = info.headUrl,
                     coinNum = info.coinNum,
                     petNum = info.petNum,
                     phone = info.phone,
                     wx = info.wx,
                     permissions = info.permissions)

        } else {
            UserInfo(name = "",
                     gender = 0,
                     birthday = "",
                     headUrl = "",
                     coinNum = 0,
                     petNum = 0,
                     phone = "",
                     wx = "",
                     permissions = ArrayList<String>())

        }

    }

    override fun clearAccountInfo() {
        // Clearing through setAccountUserInfo resets token as well; the cookies are blanked before
        // account storage is wiped.
        setAccountUserInfo(null)
        clearCookie()
        accountPreference.clearData()
    }

    fun changeUserInfo(userInfo: UserInfo) {
        getAccountUserInfo()?.let {
            // Fields are copied only when the edit carries a value: empty strings, gender 0,
            // coinNum 0 and empty permissions leave the old value, while petNum 0 is still
            // applied. Nothing happens when no account is loaded.
            it.register = false
            if (userInfo.headUrl.isNotEmpty()) {
                it.headUrl = userInfo.headUrl
            }
            if (userInfo.name.isNotEmpty()) {
                it.name = userInfo.name
            }
            if (userInfo.birthday.isNotEmpty()) {
                it.birthday = userInfo.birthday
            }
            if (userInfo.gender != 0) {
                it.sex = userInfo.gender
            }
            if (userInfo.coinNum != null && userInfo.coinNum != 0) {
                it.coinNum = userInfo.coinNum
            }
            if (userInfo.petNum != null) {
                it.petNum = userInfo.petNum
            }
            if (!userInfo.phone.isNullOrEmpty()) {
                it.phone = userInfo.phone
            }
            if (!userInfo.wx.isNullOrEmpty()) {
                it.wx = userInfo.wx
            }
            if (userInfo.permissions != null && userInfo.permissions.isNotEmpty()) {
                it.permissions = userInfo.permissions
            }
            saveAccount(it)
        }
    }

    fun login(account: AccountUserInfo) {
        saveAccount(account)
        setTokenInCookie()
        // The has-been-logged-in flag is written once; clearAccountInfo does not reset it.
        if (!propertyPreference.hasBeenLogined()) {
            propertyPreference.saveHasBeenLogined(hasBeenLogined = true)
        }
    }

    fun saveAccount(accountUserInfo: AccountUserInfo) {
        setAccountUserInfo(accountUserInfo)
        accountPreference.saveAccount(accountUserInfo)
    }

    fun setTokenInCookie() {
        getAccountUserInfo()?.let {
            setupCookie("b_token=${getToken()}")
        }
    }

    private fun getTopLevelDomain() : String {
        // Takes the text from the first dot up to, but not including, the last character, so
        // "a.b.c/" gives ".b.c"; MAIN_DOMAIN must contain a dot.
        return AppConstant.MAIN_DOMAIN.substring(AppConstant.MAIN_DOMAIN.indexOf("."), AppConstant.MAIN_DOMAIN.length - 1)
    }

    private fun syncCookie(url: String, vararg strings: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        for (string in strings) {
            cookieManager.setCookie(url, string)

        }
        // API 21 and later persist cookies with flush; older releases need the CookieSyncManager
        // singleton created and synced.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush()
        } else {
            CookieSyncManager.createInstance(CommonHelper.context).sync()
        }
    }

    fun setupCookie(cookieParams: String) = syncCookie(getTopLevelDomain(), cookieParams)

    private fun clearCookie() {
        // Writing each name with an empty value blanks the cookie rather than removing it.
        setupCookie("ga_cid=")
        setupCookie("b_token=")
    }

    fun loginOut() = clearAccountInfo()

    fun logAppVersion() {
        Completable.create {
            // Cut the release-candidate suffix off the version name
            val index = "2.6.5".indexOf("RC")
            // With "2.6.5", indexOf returns -1, so the else branch sets app_version=2.6.5; a name
            // like "2.6.5-RC1" (index 6) would become "2.6.5" because it - 1 also drops the
            // separator.
            index.takeIf { it > 0 }?.let {
                val versionName = "2.6.5".substring(0,
                                                    it - 1)
                setupCookie("app_version=$versionName")
            } ?: let {
                setupCookie("app_version=2.6.5")
            }
            // The cookie write runs on the io scheduler, so logAppVersion returns before it
            // finishes.
            it.onComplete()
        }.subscribeOn(Schedulers.io()).subscribe()
    }
}
