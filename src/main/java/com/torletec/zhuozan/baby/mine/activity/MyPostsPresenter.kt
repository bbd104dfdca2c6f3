/*
 * Loads the user's posts in pages of 20 through CommunityApiService, with requests on the IO
 * scheduler and results handled on the main thread. getMyPostsData restarts at offset 0 and
 * cancels any pending page load. loadMorePosts continues from the offset returned by the last
 * successful response. Both paths share offset and loadingMore, and every subscription goes into
 * one CompositeDisposable that onDestroy disposes.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.community.api.CommunityApiService
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class MyPostsPresenter(val view: MyPostsContract.View) : MyPostsContract.Presenter {

    /**
     * Holds both kinds of request. Once disposed in onDestroy, it also disposes anything added
     * later, so this presenter cannot load again.
     */
    private val disposable = CompositeDisposable()
    /**
     * Position the server returned for the next page. Each successful first-page response resets
     * it, so a first page with no data sets it to 0.
     */
    private var offset = 0
    /**
     * Prevents overlapping page loads. It is cleared by any response or network failure of the
     * page request, and by a refresh.
     */
    private var loadingMore = false
    private var loadMoreDisposable: Disposable? = null
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    override fun getMyPostsData() {
        // A refresh cancels the in-flight page load so that its late result cannot append to the
        // new list or move offset.
        loadMoreDisposable?.dispose()
        loadingMore = false
        val subscribe = CommunityApiService.getMyPostsData(0, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<CommunityPosts>> {
                    override fun accept(result: Result<CommunityPosts>) {
                        // Code -10 hands the session to RemoteAuthManager once the spinner stops.
                        if (result.code == -10) {
                            view.stopRefreshing()
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            when (result.code) {
                                0 -> {
                                    // Example: a response with offset 20 makes the next
                                    // loadMorePosts request start at 20.
                                    offset = result.data?.offset ?: 0
                                    view.setCommunityData(result.data)
                                }
                                else -> {
                                    view.showErrorMessage(result.message)
                                }
                            }
                            view.stopRefreshing()
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.stopRefreshing()
                    }
                })
        disposable.add(subscribe)
    }

    override fun loadMorePosts() {
        // A second call while a page is pending returns without making a request.
        if (loadingMore) return
        loadingMore = true
        val subscribe = CommunityApiService.getMyPostsData(offset, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<CommunityPosts>> {
                    override fun accept(result: Result<CommunityPosts>) {
                        loadingMore = false
                        if (result.code == -10)
                            RemoteAuthManager.onTokenExpired()
                        else {
                            // Only this path maps code -1 to onTokenInvalid; the first-page load
                            // shows -1 as an error message.
                            when (result.code) {
                                -1 -> view.onTokenInvalid()
                                0 -> {
                                    // Keeps the previous offset when data is null, so the same
                                    // page is requested again next time.
                                    offset = result.data?.offset ?: offset
                                    view.setMorePosts(result.data?.posts)
                                }
                                else -> {
                                    view.showErrorMessage(result.message)
                                }
                            }
                            loadingMore = false
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        loadingMore = false
                    }
                })
        // Kept separately so that getMyPostsData can cancel just this request.
        loadMoreDisposable = subscribe
        disposable.add(subscribe)
    }
}
