/*
 * Submits a password change with a verification code, shows the view's loading indicator during
 * the request and stores the token the server returns. The request runs on the io scheduler and
 * results come back on the main thread. Every path that ends the request turns the loading
 * indicator off again: the -10 case, the normal reply, and the error handler. isInputValid is a
 * separate local check that changePassword never calls itself.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.business.util.verifyPassWord
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.AccountToken
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class ChangePasswordPresenter(val view: ChangePasswordContract.View) : ChangePasswordContract.Presenter {

    private val disposable = CompositeDisposable()

    override fun changePassword(password: String, repeatPwd: String, verificationCode: String) {
        // Only a placeholder is logged, so the password and code stay out of the log.
        AppLogger.warn("changePwd", "Params: [hidden]")

        view.setLoadingIndicator(true)
        // repeatPwd is not sent, and an empty string fills the second argument, so matching the
        // two entries is left to isInputValid.
        ApiService.changePassword(password, "", verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<AccountToken>> {
                    override fun accept(result: Result<AccountToken>) {
                        // Code -10 clears the loading indicator and hands off to RemoteAuthManager
                        // without any other view call.
                        if (result.code == -10) {
                            view.setLoadingIndicator(false)
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            AppLogger.warn("validatePhone", "Result:$result")
                            view.setLoadingIndicator(false)
                            // Code 0 succeeds, -1 tells the view the token is invalid, and any
                            // other code passes the server message both to changePasswordFail and
                            // to showErrorMessage.
                            when (result.code) {
                                0 -> {
                                    view.changePasswordSucc()
                                    // The reply data is cast to AccountToken and its token
                                    // asserted non-null before being stored. The view is told of
                                    // success before the token is stored.
                                    val token = result.data as AccountToken
                                    AccountManagerImpl.setToken(token.token!!)
                                }
                                -1 -> view.onTokenInvalid()
                                else -> {
                                    view.changePasswordFail(result.message)
                                    view.showErrorMessage(result.message)
                                }
                            }
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    // On a request failure this handler only clears the loading indicator.
                    override fun handleFail(e: ApiRequestException?) {
                        view.setLoadingIndicator(false)
                    }
                }).addTo(disposable)
    }

    /**
     * True only when verifyPassWord accepts the password and the repeat matches it exactly; for
     * example "abc123" and "abc124" fail on the match whatever verifyPassWord says.
     */
    override fun isInputValid(password: String, repeatPwd: String) = verifyPassWord(password) && password == repeatPwd

    /**
     * Disposing cancels an unfinished request, so none of the view calls above run after destroy.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
