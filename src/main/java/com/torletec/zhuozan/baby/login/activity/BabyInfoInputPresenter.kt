/*
 * Sends the entered gender, name and birthday to the server and routes the response code back to
 * the view. The locally held account is updated only on success. Requests run on the io scheduler
 * and deliver on the main thread. Every subscription is collected so that onDestroy can cancel
 * pending work when the view goes away.
 */
package com.torletec.zhuozan.baby.login.activity

import com.torletec.zhuozan.baby.business.util.verifyBirthDay
import com.torletec.zhuozan.baby.business.util.verifyName
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.UserInfo
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BabyInfoInputPresenter(private val view: BabyInfoInputContract.View) : BabyInfoInputContract.Presenter {

    /**
     * Holds the in-flight requests so they can be disposed together; once this is disposed, any
     * request added later is disposed at once.
     */
    private val subscriptions = CompositeDisposable()

    override fun submitBabyInfo(userInfo: UserInfo) {
        subscriptions.add(
            ApiService.changeUserInfo(
                sex = userInfo.gender.toString(),
                name = userInfo.name,
                birthday = userInfo.birthday
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { result ->
                    if (result.code == -10) {
                        // A response code of -10 goes to RemoteAuthManager and returns here, so
                        // the when below never sees it.
                        RemoteAuthManager.onTokenExpired()
                        return@Consumer
                    }
                    when (result.code) {
                        0 -> {
                            // The local account copy changes only after the server accepts the
                            // change, so any other code or a failed request leaves it as it was.
                            AccountManagerImpl.changeUserInfo(userInfo)
                            view.onSuccess()
                        }
                        -1 -> view.onTokenInvalid()

                        else -> {
                            view.showErrorMessage(result.message)
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    // Failures delivered on the error channel, as opposed to non-zero response
                    // codes, all end in the view's generic onError.
                    override fun handleFail(exception: ApiRequestException?) {
                        view.onError()
                    }
                })
        )
    }

    override fun isUserInfoValid(userInfo: UserInfo): Boolean {
        // Uses the non-short-circuit and, so both verifyName and verifyBirthDay always run; the
        // info is valid only if both return true.
        return verifyName(userInfo.name) and verifyBirthDay(userInfo.birthday)
    }

    override fun onDestroy() {
        if (!subscriptions.isDisposed) {
            subscriptions.dispose()
        }
    }
}
