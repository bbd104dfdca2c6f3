/*
 * Drives the phone-code check screen: it asks the server to send a verification code, then submits
 * the code the user typed, and turns each reply or failure into a call on the view. Both requests
 * run on the io scheduler and deliver on the Android main thread, so every view call happens on
 * the UI thread. A reply code of -10 goes to RemoteAuthManager before any other handling, and all
 * other codes are routed by a when block. Every subscription is kept in one CompositeDisposable,
 * which onDestroy tears down.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ValidatePhonePresenter(val view: ValidatePhoneContract.View) : ValidatePhoneContract.Presenter {

    /**
     * Holds both request subscriptions so that onDestroy can cancel any still in flight and stop
     * further view calls; once it is disposed, anything added later is disposed at once.
     */
    private val disposables = CompositeDisposable()

    override fun requestVerificationCode() {
        disposables.add(
                ApiService.requestCheckPwdVerificationCode()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // The -10 check runs first, so that reply never reaches the when block
                            // below and the view gets no message for it.
                            if (it.code == -10) {
                                RemoteAuthManager.onTokenExpired()
                            } else {
                                when (it.code) {
                                    // Codes 4 and 1 share this branch and show a dialog built from
                                    // the code and message; an unlisted code such as 2 falls to
                                    // else and gets a plain message instead.
                                    4,
                                    1 -> {
                                        view.showErrorMessageDialog(ApiResponseError(it.code, it.message))
                                    }

                                    0 -> {
                                        view.showRequestSuccess(it.message)
                                    }

                                    -1 -> {
                                        view.onTokenInvalid()
                                    }

                                    else -> {
                                        view.showErrorMessage(it.message)
                                    }
                                }
                            }
                        }, object : NetworkErrorConsumer() {

                            // A network or request failure only reports that the request failed;
                            // unlike in verifyCode, the exception is not passed to the view.
                            override fun handleFail(e: ApiRequestException?) {
                                view.showRequestFailed()
                            }
                        }))
    }

    override fun verifyCode(code: String) {
        // The indicator is shown before the request starts. Every reply branch and the failure
        // handler switch it off before they call any other view method.
        view.setLoadingIndicator(true)
        disposables.add(
                ApiService.verifyCheckPwdVerificationCode(code)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.code == -10) {
                                view.setLoadingIndicator(false)
                                RemoteAuthManager.onTokenExpired()
                            } else {
                                view.setLoadingIndicator(false)
                                when (it.code) {
                                    0 -> {
                                        // Hands back the code the user submitted, not anything
                                        // taken from the reply.
                                        view.verifyCodeSucc(code)
                                    }
                                    -1 -> {
                                        view.onTokenInvalid()
                                    }
                                    else -> {
                                        view.showErrorMessage(it.message)
                                    }
                                }
                            }
                        }, object : NetworkErrorConsumer() {

                            override fun handleFail(e: ApiRequestException?) {
                                view.setLoadingIndicator(false)
                                view.verifyCodeFail(e)
                            }
                        }))

    }

    override fun onDestroy() {
        if (!disposables.isDisposed)
            disposables.dispose()
    }

}
