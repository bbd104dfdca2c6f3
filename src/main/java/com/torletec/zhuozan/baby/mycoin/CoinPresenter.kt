/*
 * Drives the coin screen by fetching the coin summary and then paging through coin records 20 at a
 * time. Results reach the view on the main thread. Both requests run on the IO scheduler and are
 * added to one CompositeDisposable, which onDestroy disposes. The offset field links the two
 * calls: getCoinData seeds it, and each successful page moves it to the offset the server returns.
 * coinCurrent is only stored and read through the contract.
 */
package com.torletec.zhuozan.baby.mycoin

import android.app.Activity
import com.torletec.zhuozan.baby.mycoin.model.api.CoinApiService
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class CoinPresenter(view: CoinContract.View) : CoinContract.Presenter {

    var view: CoinContract.View = view

    /**
     * After dispose, anything later added with addTo is disposed at once, so requests started
     * after onDestroy never reach the view.
     */
    private val disposable = CompositeDisposable()
    /**
     * Paging cursor sent to loadMoreRecord; it stays 0 until getCoinData returns.
     */
    private var offset = 0
    private var coinCurrent: Int? = null

    override fun attachView(activity: Activity) {
        super.attachView(activity)
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * 获取金币
     */
    override fun getCoinData() {
        CoinApiService.getCoinData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when {
                        it.code == -10 -> RemoteAuthManager.onTokenExpired()
                        else -> {
                            // A null body resets the cursor, so the next loadMoreRecord sends
                            // offset 0.
                            offset = it.data?.current ?: 0
                            view.setCoinData(it.data)
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        // Uses an empty message when the exception or its message is null.
                        view.showErrorMessage(e?.message ?: "")
                    }
                })
                .addTo(disposable)
    }

    class CoinPresenterErrorConsumer : NetworkErrorConsumer() {
        override fun handleFail(e: ApiRequestException?) {

        }
    }

    override fun getCoinCurrent(): Int? {
        return coinCurrent
    }

    override fun setCoinCurrent(coin: Int) {
        coinCurrent = coin
    }

    override fun loadMoreRecord() {
        loadMore.invoke()
    }

    /**
     * Built once on first use, so every loadMoreRecord call shares one closure and its loadingMore
     * flag.
     */
    private val loadMore by lazy { internalLoadMoreRecord() }

    // 上一次加载未结束时忽略新的加载请求
    private fun internalLoadMoreRecord(): () -> Unit {
        // Captured by the returned lambda. Each completion path clears it (token expired, error
        // code, success and network failure), so a later call can load again.
        var loadingMore = false
        return {
            if (!loadingMore) {
                loadingMore = true

                CoinApiService.loadMoreRecord(offset, 20)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            when {
                                it.code == -10 -> {
                                    RemoteAuthManager.onTokenExpired()
                                    loadingMore = false
                                }
                                it.code != 0 -> {
                                    view.showErrorMessage(it.message)
                                    loadingMore = false
                                }
                                else -> {
                                    // Keeps the old cursor when data or its offset is null. For
                                    // example, offset 20 stays 20, so the next call asks for the
                                    // same page.
                                    offset = it.data?.offset ?: offset
                                    view.setMoreRecord(it.data?.records)
                                    loadingMore = false
                                }
                            }
                        }, object : NetworkErrorConsumer() {
                            override fun handleFail(e: ApiRequestException?) {
                                loadingMore = false
                            }
                        })
                        .addTo(disposable)
            }
        }
    }

    companion object {
        //保存金币的Tag
        const val BUNDLE_COIN = "BUNDLE_COIN"
    }
}
