/*
 * Loads pages of community posts for a tag and passes them to the view. getTopicPostList fetches
 * from position 0, and loadMorePosts continues from the offset that the last successful response
 * returned. Both calls run their request on the io scheduler and deliver results on the main
 * thread. They share the offset field, so a refresh resets paging for later load-more calls. Each
 * subscription joins one CompositeDisposable, which onDestroy disposes.
 */
package com.torletec.zhuozan.baby.community.activity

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
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class TopicPresenter(
    val view: TopicContract.View
) : TopicContract.Presenter {

    /**
     * Paging cursor copied from the server's last successful response. For example, if a refresh
     * returns offset 20, the next loadMorePosts asks for 20 items starting at 20. It stays
     * unchanged when a response carries no data.
     */
    private var offset = 0

    /**
     * True while a load-more request is in flight. Every outcome clears it, so a failed page does
     * not block later requests.
     */
    private var loadingMore = false
    /**
     * Kept apart from the composite so that a refresh can cancel only the pending load-more
     * request.
     */
    private var loadMoreDisposable: Disposable? = null

    private val disposable = CompositeDisposable()

    override fun getTopicPostList(tag: String) {
        // Disposing stops a late page of the old list from being appended after the refresh. That
        // request's callbacks will then never clear loadingMore, so the flag is reset here.
        loadMoreDisposable?.dispose()
        loadingMore = false
        CommunityApiService.loadMorePosts(0, SIZE, tag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Result<CommunityPosts>> {
                override fun accept(result: Result<CommunityPosts>) {
                    // Code -10 is handled ahead of the code switch. It hands off to
                    // RemoteAuthManager and returns without running any later step.
                    if (result.code == -10) {
                        view.stopRefreshing()
                        RemoteAuthManager.onTokenExpired()
                        return
                    }
                    // Code 0 is success, -1 tells the view the token is invalid, and any other
                    // code shows the server's message.
                    when (result.code) {
                        0 -> {
                            offset = result.data?.offset ?: offset
                            view.setTopicPostData(result.data!!)
                        }

                        -1 -> view.onTokenInvalid()
                        else -> view.showErrorMessage(result.message)
                    }
                    // Runs after every code except -10, so the refresh indicator is turned off
                    // whichever branch was taken.
                    view.stopRefreshing()
                }
            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    // A failed request must also end the refresh indicator; the error itself is
                    // left to NetworkErrorConsumer.
                    view.stopRefreshing()
                }
            })
            .addTo(disposable)
    }

    override fun loadMorePosts(tag: String) {
        // Drops calls while a page is loading, so repeated scroll triggers cannot request the same
        // offset twice.
        if (loadingMore) return
        loadingMore = true
        loadMoreDisposable = CommunityApiService.loadMorePosts(offset, SIZE, tag)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Result<CommunityPosts>> {
                override fun accept(result: Result<CommunityPosts>) {
                    if (result.code == -10) {
                        loadingMore = false
                        RemoteAuthManager.onTokenExpired()
                        return
                    }
                    when (result.code) {
                        0 -> {
                            offset = result.data?.offset ?: offset
                            view.setMorePosts(result.data!!)
                        }

                        -1 -> view.onTokenInvalid()
                        else -> view.showErrorMessage(result.message)
                    }
                    loadingMore = false
                }
            }, object : NetworkErrorConsumer() {
                override fun handleFail(e: ApiRequestException?) {
                    loadingMore = false
                }
            })
            .addTo(disposable)
    }

    override fun onDestroy() {
        // After dispose, the composite disposes anything added later at once, so calls made after
        // onDestroy deliver nothing to the view.
        if (!disposable.isDisposed) disposable.dispose()
    }

    companion object {
        private const val SIZE = 20
    }
}
