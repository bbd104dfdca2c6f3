/*
 * Backs the user-profile screen: it shows the stored account, fetches the server profile and
 * merges it into that account, and sends profile edits or a new avatar to the server. Each request
 * subscribes on the io scheduler, delivers on the main thread and is added to one
 * CompositeDisposable that onDestroy disposes. Result codes are routed the same way everywhere:
 * -10 to RemoteAuthManager, -1 to baseView.onTokenInvalid, 0 to success handling, any other code
 * to an error message. Failed requests go to NetworkErrorConsumer.handleFail, which tells the
 * view.
 */
package com.torletec.zhuozan.baby.mine

import android.text.TextUtils
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.model.UploadUrl
import com.torletec.zhuozan.framework.base.provider.model.UserInfo
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * view receives profile data and per-action outcomes, while baseView receives the loading
 * indicator, token and generic error signals.
 */
class UserInfoPresenter(val view: UserInfoContract.View, val baseView: BaseView) : UserInfoContract.Presenter {

    override fun changeUserInfo(userInfo: UserInfo) {
        baseView.setLoadingIndicator(true)
        // Gender is sent as its string form, so gender 2 goes out as "2".
        val observale = ApiService.changeUserInfo(userInfo.headUrl,
                userInfo.gender.toString(), userInfo.name, userInfo.birthday)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val subscription = observale.subscribe(object : Consumer<Result<Any?>> {
            override fun accept(it: Result<Any?>) {
                // Code -10 hands off to session handling and returns.
                if (it.code == -10) {
                    baseView.setLoadingIndicator(false)
                    RemoteAuthManager.onTokenExpired()
                    return
                }

                // The indicator is cleared before the when, so it is off whichever branch runs.
                baseView.setLoadingIndicator(false)
                when (it.code) {
                    -1 -> baseView.onTokenInvalid()
                    0 -> {
                        // The stored account is only changed after code 0, so a rejected edit
                        // leaves local data as it was.
                        AccountManagerImpl.changeUserInfo(userInfo)
                        view.changeUserInfoSucc()
                    }
                    else -> baseView.showErrorMessage(it.message)
                }
            }
        }, object : NetworkErrorConsumer() {
            override fun handleFail(e: ApiRequestException?) {
                baseView.setLoadingIndicator(false)
                view.changeUserInfoFail(e)
            }
        })
        subscription.addTo(disposable)
    }

    /**
     * The !! on name, sex and birthday make a stored account missing any of them throw instead of
     * showing partial data. With no stored account the view is not called.
     */
    private fun loadLocalUserInfo() {
        AppLogger.warn("MineFragment", "loadLocalUserInfo ${AccountManagerImpl.getAccountUserInfo()}")
        val userInfo = AccountManagerImpl.getAccountUserInfo()
        if (userInfo != null) {
            view.setMyUserInfo(UserInfo(userInfo.name!!, userInfo.sex!!, userInfo.birthday!!, userInfo.headUrl, userInfo.coinNum, userInfo.petNum, userInfo.phone, userInfo.wx, userInfo.permissions))
        }
    }

    /**
     * The stored account at once, then the server's copy (coins and all), merged into it.
     */
    override fun getMyUserInfo() {
        loadLocalUserInfo()
        // Local data goes to the view first, so the screen is filled while the request runs. A
        // code 0 reply then calls setMyUserInfo a second time.
        getRemoteUserInfo()
    }

    /**
     * Unlike the edit calls, this fetch never touches the loading indicator.
     */
    fun getRemoteUserInfo() {
        val observale = ApiService.getMyUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val subscription = observale.subscribe(object : Consumer<Result<UserInfo>> {
            override fun accept(it: Result<UserInfo>) {
                if (it.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                    return
                }

                when (it.code) {
                    -1 -> baseView.onTokenInvalid()
                    0 -> {
                        // The view gets the server copy as is, while the account keeps its old
                        // value for any field the server left blank.
                        saveMyUserLocalInfo(it.data!!)
                        AppLogger.warn("MineFragment", "getMyUserInfo ${it.data!!}")
                        view.setMyUserInfo(it.data!!)
                    }
                    else -> baseView.showErrorMessage(it.message)
                }
            }
        }, object : NetworkErrorConsumer() {
            override fun handleFail(e: ApiRequestException?) {
                view.getMyUserInfoFail(e)
            }
        })
        subscription.addTo(disposable)
    }

    // Merges the fetched user info into the locally stored account
    private fun saveMyUserLocalInfo(userInfo: UserInfo) {
        // Without a stored account nothing is saved, though the caller still shows the server
        // data.
        val accountUserInfo = AccountManagerImpl.getAccountUserInfo()
        if (accountUserInfo != null) {
            // Empty headUrl, name or birthday and gender 0 count as absent. For example, name "A"
            // with gender 0 replaces the name and keeps the stored sex.
            if (userInfo.headUrl.isNotEmpty()) {
                accountUserInfo.headUrl = userInfo.headUrl
            }
            if (!TextUtils.isEmpty(userInfo.name)) {
                accountUserInfo.name = userInfo.name
            }
            if (userInfo.gender != 0) {
                accountUserInfo.sex = userInfo.gender
            }
            if (!TextUtils.isEmpty(userInfo.birthday)) {
                accountUserInfo.birthday = userInfo.birthday
            }

            // Counters, contacts and permissions are always overwritten. A null coin count resets
            // the stored count to 0, and a null phone or wx becomes "".
            accountUserInfo.coinNum = userInfo.coinNum ?: 0
            accountUserInfo.petNum = userInfo.petNum ?: 0
            accountUserInfo.wx = userInfo.wx ?: ""
            accountUserInfo.phone = userInfo.phone ?: ""
            accountUserInfo.permissions = userInfo.permissions
            AccountManagerImpl.login(accountUserInfo)
        }
    }

    override fun onDestroy() {
        // The guard makes repeated onDestroy calls harmless. A disposed CompositeDisposable also
        // disposes anything added later, so requests started afterwards are cancelled at once.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Initialised during construction, so it exists before any request method adds to it.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    private fun changeAvatar(url: String?): Observable<Result<Any?>> {
        AppLogger.warn("MineFragment", "changeAvatar:$url")
        // Only the url is filled in. Gender, name and birthday go out as empty strings.
        return ApiService.changeUserInfo(url, "", "", "").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun uploadAndChangeAvatar(path: String) {
        // Written inside flatMap and read by the success callback, so it must stay a variable
        // shared by both closures.
        var headUrl: String? = ""
        baseView.setLoadingIndicator(true)
        // observeOn comes before flatMap, so the flatMap step and its write to headUrl run on the
        // main thread, while changeAvatar subscribes on io again.
        val observe = ApiService.uploadAvatar(path).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(object : Function<Result<UploadUrl>, Observable<Result<Any?>>?> {
                    override fun apply(it: Result<UploadUrl>): Observable<Result<Any?>>? {
                        // A non-zero upload code is passed through, so the subscriber routes -10,
                        // -1 and other codes just as it does for the change call.
                        if (it.code != 0) {
                            @Suppress("UNCHECKED_CAST")
                            return Observable.just(it as Result<Any?>)
                        }
                        headUrl = it.data?.url
                        // A missing url becomes an error, which reaches the error consumer instead
                        // of accept.
                        if (headUrl == null) {
                            return Observable.error(IllegalStateException("Upload returned no avatar url"))
                        }
                        // The second request starts only after a code 0 upload. Its result is what
                        // accept receives.
                        return changeAvatar(headUrl)
                    }
                })

        val subscription = observe.subscribe(object : Consumer<Result<Any?>> {
            override fun accept(it: Result<Any?>) {
                if (it.code == -10) {
                    baseView.setLoadingIndicator(false)
                    RemoteAuthManager.onTokenExpired()
                    return
                }

                baseView.setLoadingIndicator(false)
                when (it.code) {
                    -1 -> baseView.onTokenInvalid()
                    0 -> {
                        // headUrl is set in the flatMap step before this callback runs, and a
                        // code 0 here means the upload returned a url. Only
                        // headUrl carries a value; the other fields are empty or zero.
                        AccountManagerImpl.changeUserInfo(UserInfo("", 0, "", headUrl!!, 0, 0, "", "", arrayListOf()))
                        view.changeUserInfoSucc()
                    }
                    else -> baseView.showErrorMessage(it.message)
                }
            }
        }, object : NetworkErrorConsumer() {
            override fun handleFail(e: ApiRequestException?) {
                baseView.setLoadingIndicator(false)
                view.changeUserInfoFail(e)
            }
        })
        subscription.addTo(disposable)
    }
}
