/*
 * Loads the home screen for a HomeContract.View, first from a locally cached JSON copy and then
 * from the network. Each request runs on the RxJava IO scheduler and delivers its result on the
 * Android main thread. Every result is checked by code: -10 goes to
 * RemoteAuthManager.onTokenExpired, other non-zero codes show the server message, and 0 updates
 * the view. A successful main-page load is also written back to local storage. All subscriptions
 * share one CompositeDisposable that onDestroy disposes, so no callback reaches the view after
 * teardown. Calling getLocalMainPage before requestMainPageData hides the loading indicator
 * whenever cached data exists.
 */
package com.torletec.zhuozan.baby.home

import com.torletec.zhuozan.baby.home.model.MainPageModule
import com.torletec.zhuozan.baby.home.model.api.HomeRepository
import com.torletec.zhuozan.baby.mission.model.api.MissionApiService
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.framework.base.provider.storage.LocalStorageProvider
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class HomePresenter(
    private val view: HomeContract.View
) : HomeContract.Presenter {
    /**
     * Collects every subscription started by the request methods. Once it is disposed, RxJava
     * disposes anything added later right away.
     */
    private val disposable = CompositeDisposable()

    /**
     * Starts true and turns false once a home page has been shown, from cache or network. It is
     * read only when a main-page request starts, so the indicator appears only while nothing is on
     * screen yet.
     */
    private var shouldShowLoadingIndicator = true

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * If the cached text is empty, the view and the loading flag are left untouched.
     */
    override fun getLocalMainPage() {
        val mainPageData = LocalStorageProvider.getCachedMainPage()
        if (mainPageData.isNotEmpty()) {
            shouldShowLoadingIndicator = false
            // The cache holds a JSON array of MainPageModule. The second argument is true here and
            // false after a network load, so the view can tell the two sources apart.
            val mainPage = Gson().fromJson(mainPageData, Array<MainPageModule>::class.java).toList()
            view.showHomePage(mainPage, true)
        }
    }

    override fun requestMainPageData() {
        view.setLoadingIndicator(shouldShowLoadingIndicator)
        // Every outcome, including token expiry and transport failure, stops refreshing and turns
        // the loading indicator off, so the screen never stays stuck in a loading state.
        val subscription = HomeRepository.requestMainPage()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == -10) {
                    view.stopRefreshing()
                    view.setLoadingIndicator(false)
                    RemoteAuthManager.onTokenExpired()
                } else {
                    if (result.code != 0) {
                        view.showErrorMessage(result.message)
                        view.stopRefreshing()
                    } else {
                        shouldShowLoadingIndicator = false
                        view.showHomePage(result.data, false)
                        view.stopRefreshing()
                        // The fresh list is serialised and stored only after the view has been
                        // updated, and only when the code is 0.
                        val jsonData = LocalStorageProvider.parseListToJson(result.data!!)
                        LocalStorageProvider.cacheMainPageData(jsonData)
                    }
                    view.setLoadingIndicator(false)
                }
            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    view.stopRefreshing()
                    view.setLoadingIndicator(false)
                }
            })
        disposable.add(subscription)
    }

    override fun requestPendant(type: String) {
        // A successful result with null data shows nothing. A transport failure only stops
        // refreshing.
        val subscription = HomeRepository.requestPendant(type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else if (result.code != 0) {
                    view.showErrorMessage(result.message)
                } else {
                    result.data?.let {
                        view.showHomePendant(it)
                    }
                }
            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    view.stopRefreshing()
                }
            })


        disposable.add(subscription)
    }

    override fun requestPurchaseResult(course: String) {
        val subscription = HomeRepository.requestPurchaseResult(course)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else if (result.code != 0) {
                    view.showErrorMessage(result.message)
                } else {
                    // The course type selects the dialog. Any other value, or null data, shows no
                    // dialog at all.
                    when (result.data?.courseType) {
                        "k3ablmxsopt1t3qqiua8aitf" -> view.showIelPurchaseDialog(result.data)
                        "eiCmOZZgtOqVBJvieMqNutcS" -> view.showPurchaseDialog(result.data)
                    }
                }
            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    view.stopRefreshing()
                }
            })


        disposable.add(subscription)
    }

    override fun requestRedDotStatus() {
        // With an empty token no request is sent, and the mission dot keeps whatever state it
        // already has.
        if (AccountManagerImpl.getToken().isEmpty()) {
            return
        }
        // Transport errors are swallowed, and non-zero codes other than -10 are ignored. The dot
        // therefore changes only after a successful response that carries data.
        val subscription = MissionApiService.redDotStatus()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.code == -10) {
                    RemoteAuthManager.onTokenExpired()
                } else if (result.code == 0) {
                    result.data?.let { redDotStatus ->
                        if (redDotStatus.isShowDot) {
                            view.showMissionDot()
                        } else {
                            view.dismissMissionDot()
                        }
                    }
                }
            }, NoOpNetworkErrorConsumer())
        disposable.add(subscription)
    }

    companion object {
    }
}
