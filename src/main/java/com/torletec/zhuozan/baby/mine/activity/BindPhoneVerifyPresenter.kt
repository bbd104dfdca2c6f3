/*
 * Sends a phone number and its verification code to the server to bind the phone, then on success
 * writes the returned phone into the stored account. The request runs on the io scheduler and the
 * reply is handled on the main thread. Subscriptions are held in one composite that onDestroy
 * disposes, cancelling any bind still pending.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.Account
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class BindPhoneVerifyPresenter(val view: BindPhoneVerifyContract.View) : BindPhoneVerifyContract.Presenter {

    private val disposable = CompositeDisposable()

    override fun bindPhone(phone: String, verificationCode: String) {
        ApiService.bindPhone(phone, verificationCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<Account>> {
                    override fun accept(result: Result<Account>) {
                        if (result.code == -10) {
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            // Any code other than -10 and 0 shows the server message as a toast,
                            // and the view is not told.
                            when (result.code) {
                                // The cached user info is updated and saved before the view hears
                                // of success, and the save step asserts the user info is non-null,
                                // so it expects an account to be cached already.
                                0 -> {
                                    //更新UserInfo中的phone
                                    AccountManagerImpl.getAccountUserInfo()?.let {
                                        // If the reply has no data or no phone, an empty string is
                                        // stored instead of null.
                                        it.phone = result.data?.phone?:""
                                    }
                                    //更新缓存中的UserInfo
                                    AccountManagerImpl.saveAccount(AccountManagerImpl.getAccountUserInfo()!!)
                                    view.bindSuccess()
                                }
                                else -> ToastHelper.toast(result.message)
                            }
                        }
                    }
                }, BindPhoneVerifyErrorConsumer()).addTo(disposable)
    }

    /**
     * Cancels a pending bind request so its reply is not handled after destroy.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
