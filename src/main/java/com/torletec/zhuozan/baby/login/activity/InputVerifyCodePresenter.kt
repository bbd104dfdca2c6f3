/*
 * Both requests run on the io scheduler and answer on the main thread, where the result code picks
 * how the view reacts; network failures go to handleFail instead. Every subscription joins one
 * CompositeDisposable, which onDestroy disposes, so no answer reaches the view after that.
 */
package com.torletec.zhuozan.baby.login.activity

import com.torletec.zhuozan.baby.login.LoginController
import com.torletec.zhuozan.baby.push.PushHelper
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.Account
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * Sends the SMS code and signs in with it, with the same answer codes as LoginPresenter.
 */
class InputVerifyCodePresenter(private val view: InputVerifyCodeContract.View) : InputVerifyCodeContract.Presenter {

    /**
     * Holds every pending request; once disposed, anything added later is disposed at once.
     */
    private val subscriptions = CompositeDisposable()

    override fun requestVerificationCode(phone: String) {
        ApiService.requestVerificationCode(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result<Any>> { result ->
                    when (result.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        // A sent code is only logged: the view gets no callback, so the screen
                        // does not change.
                        0 -> AppLogger.verbose("login", "verification code sent")
                        else -> view.showErrorMessage(result.message)
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        // A null exception shows an empty message.
                        view.showErrorMessage(e?.errorMessage ?: "")
                    }
                })
                .addTo(subscriptions)
    }

    override fun loginWithVerificationCode(phone: String, verificationCode: String) {
        ApiService.loginWithVerificationCode(phone, verificationCode, PushHelper.instance.pushDeviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Result<Account>> { result ->
                    when (result.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        -1 -> view.onTokenInvalid()
                        // Codes -10 and -1 end here without onLoginFailed; every other failure
                        // below calls it.
                        0 -> LoginController.loginSuccess(result, view, "verifyCode")
                        // Code 4 is shown in a dialog built from the code and message, not through
                        // showErrorMessage.
                        4 -> {
                            view.showErrorMessageDialog(ApiResponseError(result.code, result.message))
                            view.onLoginFailed()
                        }
                        else -> {
                            view.showErrorMessage(result.message)
                            view.onLoginFailed()
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        // A failed network call counts as a failed login, so the view can leave
                        // its waiting state.
                        view.showErrorMessage(e?.errorMessage ?: "")
                        view.onLoginFailed()
                    }
                })
                .addTo(subscriptions)
    }

    override fun onDestroy() {
        // Once disposed, requests started later are dropped as soon as they are added, so nothing
        // should call this presenter afterwards.
        if (!subscriptions.isDisposed) {
            subscriptions.dispose()
        }
    }
}
