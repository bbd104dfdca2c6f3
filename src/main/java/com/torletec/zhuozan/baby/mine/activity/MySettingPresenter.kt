/*
 * Runs the settings screen's two server calls: binding WeChat with a given code, and logging out.
 * Each runs on the IO scheduler and delivers its result on the main thread. Both show the loading
 * indicator first and hide it on every outcome: success, server error, code -10 (which goes to
 * RemoteAuthManager.onTokenExpired), or network failure. All subscriptions share one
 * CompositeDisposable that onDestroy disposes.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.login.LoginController
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.Account
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MySettingPresenter(val view: MySettingContract.View) : MySettingContract.Presenter {

    private val disposable = CompositeDisposable()

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun bindWeChat(code: String) {
        view.setLoadingIndicator(true)
        val subscribe = ApiService.bindWeChat(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<Account>> {
                    override fun accept(result: Result<Account>) {
                        // Code -10 skips both the success handling and the error handling.
                        if (result.code == -10) {
                            view.setLoadingIndicator(false)
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            view.setLoadingIndicator(false)
                            if (result.code == 0) {
                                // Copies only wx and headUrl from the returned account into the
                                // stored user info, using empty strings for nulls, then saves it.
                                // If data is null, the update is skipped but refreshData is still
                                // called.
                                result.data?.apply {
                                    // The !! requires stored user info to exist.
                                    // getAccountUserInfo is read again for each assignment and for
                                    // the save.
                                    AccountManagerImpl.getAccountUserInfo()!!.wx = wx ?: ""
                                    AccountManagerImpl.getAccountUserInfo()!!.headUrl = headUrl ?: ""
                                    AccountManagerImpl.saveAccount(AccountManagerImpl.getAccountUserInfo()!!)
                                }
                                view.refreshData()
                            } else {
                                // Server failures in this call use a toast, not the view's
                                // showErrorMessage.
                                ToastHelper.toast(result.message)
                            }
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.setLoadingIndicator(false)
                    }
                })
        disposable.add(subscribe)
    }

    /**
     * Unlike bindWeChat, no data from the result is used; only its code and message matter.
     */
    override fun logout() {
        view.setLoadingIndicator(true)
        val subscribe = ApiService.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<Any>> {
                    override fun accept(result: Result<Any>) {
                        if (result.code == -10) {
                            view.setLoadingIndicator(false)
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            view.setLoadingIndicator(false)
                            if (result.code == 0) {
                                // Runs before logoutSucc, so the view is notified after
                                // LoginController has handled the logout.
                                LoginController.logoutSuccess()
                                view.logoutSucc(result.message)
                            } else {
                                view.showErrorMessage(result.message)
                            }
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.setLoadingIndicator(false)
                        // Only network failures reach logoutFail; a non-zero server code goes to
                        // showErrorMessage instead.
                        view.logoutFail(e)
                    }
                })
        disposable.add(subscribe)
    }
}
