/*
 * Loads the community feed, first from a cached JSON copy and then from the server, and pages in
 * more posts on request. Each successful response supplies the offset that the next page request
 * starts from. The loadingMore flag allows only one page request at a time. A successful feed load
 * is written back to the cache. After any data has been shown, later loads stop asking for the
 * loading indicator.
 */
package com.torletec.zhuozan.baby.community

import com.torletec.zhuozan.baby.community.model.Community
import com.torletec.zhuozan.baby.community.model.CommunityPosts
import com.torletec.zhuozan.baby.community.api.CommunityApiService
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class CommunityPresenter(val view: CommunityContract.View2): CommunityContract.Presenter{

    /**
     * This is the start position for the next page. It is replaced by the offset in each
     * successful response, and reset to 0 when a feed load succeeds without data.
     */
    private var offset = 0
    /**
     * True while a page request is in flight. Every outcome of that request clears it, and
     * getCommunityData clears it too, because disposing the request suppresses both callbacks.
     */
    private var loadingMore = false
    /**
     * Kept apart from the composite so that a refresh can cancel just the pending page request.
     */
    private var loadMoreDisposable: Disposable? = null
    /**
     * Starts true so the first remote load shows the indicator. It becomes false once cached or
     * remote data has been displayed, after which later loads pass false to setLoadingIndicator.
     */
    private var shouldShowLoadingIndicator = true

    private val disposable = CompositeDisposable()
    override fun loadLocalData() {
       // Call this before getCommunityData: when a cached copy exists, the following remote load
       // skips the loading indicator.
       val json = PropertyPreference(CommonHelper.context).loadCommunity()
        if (json != null) {
            val community = Gson().fromJson(json, Community::class.java)
            shouldShowLoadingIndicator = false
            view.setCommunityData(community)
        }
    }

    override fun getCommunityData() {
        // Cancels an in-flight page request so that a page fetched with the old offset is not
        // appended to the refreshed feed.
        loadMoreDisposable?.dispose()
        loadingMore = false
        view.setLoadingIndicator(shouldShowLoadingIndicator)
        CommunityApiService.getCommunityData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Result<Community>> {
            override fun accept(t: Result<Community>) {
                when {
                    // Code -10 ends the loading state and hands control to token-expiry handling,
                    // without an error message.
                    t.code == -10 -> {
                        view.setLoadingIndicator(false)
                        view.stopRefreshing()
                        RemoteAuthManager.onTokenExpired()
                    }
                    t.code != 0 -> {
                        view.setLoadingIndicator(false)
                        view.stopRefreshing()
                        view.showErrorMessage(t.message)
                    }
                    else -> {
                        shouldShowLoadingIndicator = false
                        val data = t.data

                        // A successful response without data resets offset to 0, so the next page
                        // request starts from the beginning.
                        if (data != null) {
                            offset = data.offset
                        } else {
                            offset = 0
                        }

                        view.setLoadingIndicator(false)
                        view.setCommunityData(t.data)
                        view.stopRefreshing()

                        // Caches the payload for loadLocalData. Gson writes a null payload as the
                        // JSON text null, which later reads back as a null Community.
                        PropertyPreference(CommonHelper.context).storeCommunityData(Gson().toJson(t.data))
                    }
                }
            }

        }, object : NetworkErrorConsumer() {
            // Network failures only end the loading state. No message is shown and
            // shouldShowLoadingIndicator is left unchanged.
            override fun handleFail(e: ApiRequestException?) {
                view.setLoadingIndicator(false)
                view.stopRefreshing()
            }
        }).addTo(disposable)
    }

    override fun loadMorePosts() {
        // Drops calls made while a page request is still running, so scrolling cannot fire
        // duplicate requests for the same offset.
        if(loadingMore) {
            return
        }
        loadingMore = true

        // Asks for 20 posts starting at the stored offset. For example, a feed response with
        // offset 20 makes this request start at 20, and that page's own offset becomes the next
        // start.
        loadMoreDisposable = CommunityApiService.loadMorePosts(offset, 20)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Result<CommunityPosts>> {
                override fun accept(t: Result<CommunityPosts>) {
                    when {
                        t.code == -10 -> {
                            loadingMore = false
                            RemoteAuthManager.onTokenExpired()
                        }
                        else -> {
                            when {
                                // Unlike code -10, code -1 is passed to the view's own
                                // onTokenInvalid.
                                t.code == -1 -> {
                                    view.onTokenInvalid()
                                }
                                t.code == 0 -> {
                                    val data = t.data

                                    // The offset advances only when data is present. Without data,
                                    // the next request repeats the same offset while setMorePosts
                                    // receives null.
                                    if (data != null) {
                                        offset = data.offset
                                    }

                                    val data1 = t.data
                                    view.setMorePosts(data1?.posts)
                                } else -> {
                                view.showErrorMessage(t.message)
                            }
                            }
                            // Reached for every code except -10, which clears the flag itself, so
                            // each finished page request allows the next one.
                            loadingMore = false
                        }
                    }
                }

            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    // Clearing the flag on a network failure lets the next loadMorePosts call
                    // retry from the same offset.
                    loadingMore = false
                }
            }).addTo(disposable)
    }

    override fun onDestroy() {
        // This also cancels loadMoreDisposable, since it was added to the same composite.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
