/*
 * Finishes a login: stores the account, derives the user id from the token for analytics, clears
 * cached scores when a different user logs in than last time, notifies listeners and the view,
 * then registers the device for push in the background. Logout clears the account and sends the
 * same event action with an isLogOut flag. loginSuccess expects a Result whose data is a complete
 * Account.
 */
package com.torletec.zhuozan.baby.login

import android.content.Intent
import android.os.Build

import com.torletec.zhuozan.baby.business.util.JWTHelper
import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.lesson.nael.NaelCache
import com.torletec.zhuozan.baby.push.PushHelper
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.Account
import com.torletec.zhuozan.framework.base.provider.model.AccountUserInfo
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

object LoginController {

  fun loginSuccess(resLogin: Result<Account>, view: LoginView, loginType: String) {
    // Throws if data is null or not an Account, or if generateUserInfo finds a required field
    // null; nothing after this runs then.
    AccountManagerImpl.login(generateUserInfo(resLogin.data as Account))

    // A blank or missing id becomes "" and skips analytics login; a non-blank id also sets the
    // analytics attributes, with isBindPhone false when the stored phone is null or blank.
    val userId = JWTHelper.getUserIdFromToken(AccountManagerImpl.getToken())?.takeIf {
      it.isNotBlank()
    }?.also {
      SensorsDataHelper.login(it)
      val hasPhone = AccountManagerImpl.getUserInfo().phone?.isNotBlank() ?: false
      SensorsDataHelper.publicAttributesSetting(userId = it, isBindPhone = hasPhone, isLogin = true)
    } ?: ""

    val preference = PropertyPreference(CommonHelper.context)
    val lastUid = preference.getLastUid().takeIf { it.isNotBlank() }
    // Example: last uid "A", new uid "B" clears the score cache; a first login (no stored uid) or
    // the same uid keeps it. An empty new userId after "A" also clears it.
    if (lastUid != null && lastUid != userId) {
      NaelCache.NaelScoreSaver.clear()
    }
    // Stored even when empty, so the next login compares against it.
    preference.setLastUid(userId)
    // The same event as logout, without isLogOut: the screens that show the user refresh.
    DadaEventHelper.post("user_in_out_login")
    // The view is told before push binding starts, so the binding result never affects the
    // reported login.
    view.onLoginSucceed(loginType)

    val deviceId = AccountManagerImpl.getDeviceId()
    val deviceMsgId = PushHelper.instance.pushDeviceId
    val systemVersion = Build.VERSION.RELEASE
    val deviceBrand = Build.BRAND //手机厂商
    val phoneModel = Build.MODEL //Build.MODEL 手机型号
    val channelId = getChannelId()
    val appVersion = CommonHelper.getVersionName()
    val os = "android"
    val pushStatus = "0"
    val pushChannel = PushHelper.instance.pushChannel

    pushBindUser(deviceId, deviceMsgId, os, systemVersion, deviceBrand, phoneModel, appVersion, channelId, pushStatus, pushChannel)
  }

  private fun pushBindUser(deviceId: String, deviceMsgId: String, os: String, systemVersion: String, deviceBrand: String, phoneModel: String, appVersion: String, channelId: String, pushStatus: String, pushChannel: String) {
    // The request runs on the IO scheduler and both consumers run on the main thread.
    val pushBindResult = ApiService.pushBindUser(deviceId, deviceMsgId, os, systemVersion, deviceBrand, phoneModel, appVersion, channelId, pushStatus, pushChannel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    pushBindResult.subscribe(PushBindSuccessConsumer(), PushBindFailConsumer())

  }

  fun logoutSuccess() {
    // Unlike login, this sends a broadcast Intent whose isLogOut extra lets receivers tell logout
    // from login.
    AccountManagerImpl.loginOut()
    SensorsDataHelper.publicAttributesSetting(isLogin = false)
    DadaEventHelper.sendEvent(Intent().also {
      it.action = "user_in_out_login"
      it.putExtra("isLogOut", true)
    })
  }

  /**
   * Phone, token, headUrl and paid must be non-null or !! throws; wx defaults to "" and authorized
   * is always true.
   */
  private fun generateUserInfo(account: Account) = AccountUserInfo(
      register = account.register,
      uid = account.uid,
      phone = account.phone!!,
      name = account.name,
      sex = account.sex,
      birthday = account.birthday,
      token = account.token!!,
      headUrl = account.headUrl!!,
      authorized = true,
      paid = account.paid!!,
      wx = account.wx ?: "",
      permissions = account.permissions
  )

  fun getChannelId(): String = CommonHelper.getChannelId().toString()

  private class PushBindSuccessConsumer : Consumer<Result<Any>> {

    override fun accept(result: Result<Any>) {
      handleBindResult(result)
    }

    private fun handleBindResult(result: Result<Any>) {
      // A code of -10 goes to the token-expiry handler; any other code only logs success.
      if (result.code == -10) {
        RemoteAuthManager.onTokenExpired()
      } else {
        AppLogger.verbose("LoginController", "pushBindUser:success!")
      }
    }

  }

  /**
   * Binding failures are only logged; login state is left as it is.
   */
  private class PushBindFailConsumer : NetworkErrorConsumer() {
    override fun handleFail(apiRequestException: ApiRequestException?) {
      AppLogger.verbose("LoginController", "pushBindUser:fail!!!")
    }
  }
}
