/*
 * Drives the login screen: it checks phone and password input, signs in by password or by a WeChat
 * authorization code, and fetches the protocol URL for the view. Both login requests run on the io
 * scheduler and report on the main thread, where the server's result code is mapped onto view
 * callbacks or LoginController.loginSuccess. WeChat login takes two steps: loginWithWechat() asks
 * WxLoginHelper for a code, and the listener's onSuccess passes that code to the private request.
 * Every subscription joins one CompositeDisposable, and onDestroy disposes it.
 */
package com.torletec.zhuozan.baby.login.activity

import android.app.Activity
import android.util.Log
import com.torletec.zhuozan.baby.business.util.verifyMobile
import com.torletec.zhuozan.baby.business.util.verifyPassWord
import com.torletec.zhuozan.baby.login.LoginController
import com.torletec.zhuozan.baby.push.PushHelper
import com.torletec.zhuozan.baby.router.RequestUrlHelper
import com.torletec.zhuozan.baby.wxapi.WxLoginHelper
import com.torletec.zhuozan.baby.wxapi.WxLoginListener
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.Account
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.model.Urls
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class LoginPresenter(private val view: LoginContract.View) : LoginContract.Presenter {
    /**
     * Holds every in-flight request; once disposed, a CompositeDisposable disposes anything added
     * later at once, so a request started after onDestroy is cancelled immediately.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()

    /**
     * Created with the presenter and handed to WxLoginHelper by loginWithWechat(); a received code
     * goes straight into the server login.
     */
    val listener: WxLoginListener = object : WxLoginListener {
        override fun onSuccess(code: String) {
            Log.e("LoginHelper", "LoginPresenter code:" + code)
            loginWithWechat(code)
        }

        override fun onError(error: String) {
            // A WeChat error is only logged; on this path the view gets no onLoginFailed call.
            Log.e("login", "LoginPresenter wechat error:" + error)
        }
    }

    override fun attachView(activity: Activity) {
        super.attachView(activity)
    }

    /**
     * Exchanges the WeChat code, together with the push device id, for an Account.
     */
    private fun loginWithWechat(code: String) {
        val httpObservable = ApiService.loginWithWeChat(code, PushHelper.instance.pushDeviceId)
        val observable = httpObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val disposable = observable.subscribe(Consumer<Result<Account>> { result ->
            if (result.code == -10) {
                RemoteAuthManager.onTokenExpired()
            } else {
                // Mapping: -1 means the token is invalid; 0 is success, handed to LoginController
                // tagged "wechat"; 1 to 3 show the message and then report failure; 4 shows a
                // dialog built from the code and message, then reports failure. Any other code,
                // for example 5, leaves the view without a callback.
                when (result.code) {
                    -1 -> view.onTokenInvalid()
                    0 -> {
                        AppLogger.warn("login", "wechat Account+$result")
                        //登录成功
                        LoginController.loginSuccess(result, view, "wechat")
                    }
                    1, 2, 3 -> {
                        view.showErrorMessage(result.message)
                        view.onLoginFailed("wechat")
                    }
                    4 -> {
                        view.showErrorMessageDialog(ApiResponseError(result.code, result.message))
                        view.onLoginFailed("wechat")
                    }
                    else -> {
                        //其他情况暂时不需要处理
                    }
                }
            }
        }, object : NetworkErrorConsumer() {
            // Network or HTTP failures end here; the exception is only logged, and the view
            // receives just the "wechat" failure tag.
            override fun handleFail(httpException: ApiRequestException?) {
                AppLogger.warn("login", "httpException+$httpException")
                view.onLoginFailed("wechat")
            }
        })

        // Registered so that onDestroy can cancel it.
        disposable.addTo(subscriptions)
    }

    override fun loginWithWechat() {
        // Only starts the WeChat authorization; the server login happens later, in
        // listener.onSuccess.
        WxLoginHelper.requestLoginCode(listener)
    }

    override fun loginWithPassword(phone: String, password: String) {
        val httpObservable = ApiService.loginWithPassword(phone, password, PushHelper.instance.pushDeviceId)
        val observable = httpObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val disposable = observable.subscribe(Consumer<Result<Account>> { result ->
            if (result.code == -10) {
                RemoteAuthManager.onTokenExpired()
            } else {
                // Same code mapping as the WeChat path, but success and failure carry the tag
                // "password".
                when (result.code) {
                    -1 -> view.onTokenInvalid()
                    0 -> {
                        AppLogger.warn("login", "Account+$result")
                        //登录成功
                        LoginController.loginSuccess(result, view, "password")

                    }
                    1, 2, 3 -> {
                        view.showErrorMessage(result.message)
                        view.onLoginFailed("password")
                    }
                    4 -> {
                        view.showErrorMessageDialog(ApiResponseError(result.code, result.message))
                        view.onLoginFailed("password")
                    }
                    else -> {
                        //其他情况暂时不需要处理
                    }
                }
            }
        }, object : NetworkErrorConsumer() {
            override fun handleFail(httpException: ApiRequestException?) {
                AppLogger.warn("login", "httpException+$httpException")
                view.onLoginFailed("password")
            }
        })

        disposable.addTo(subscriptions)
    }

    /**
     * 请求协议URL
     */
    override fun requestProtocolUrl() {
        // No schedulers are applied here, so the callbacks run on whatever thread getUrls()
        // delivers on.
        val disposable = RequestUrlHelper().getUrls().subscribe(
                Consumer<Urls> { result ->
                    if (result != null) {
                        view.startProtocolPage(result.protocol)
                    }
                },
                object : NetworkErrorConsumer() {
                    override fun handleFail(httpException: ApiRequestException?) {
                        AppLogger.warn("login", "protocol url error+$httpException")
                        // When the exception is null, an empty message is shown.
                        view.showErrorMessage(httpException?.errorMessage.orEmpty())
                    }
                },
                Action {})

        disposable.addTo(subscriptions)
    }

    override fun onDestroy() {
        if (!subscriptions.isDisposed) {
            // After this, no request held here delivers further callbacks to the view.
            subscriptions.dispose()
        }
    }

    override fun isMobileValid(phone: String): Boolean {
        return verifyMobile(phone)
    }

    override fun isPasswordValid(phone: String, password: String): Boolean {
        // The infix and does not short-circuit like &&, so verifyPassWord runs even when the phone
        // already fails.
        return verifyMobile(phone) and verifyPassWord(password)
    }
}
