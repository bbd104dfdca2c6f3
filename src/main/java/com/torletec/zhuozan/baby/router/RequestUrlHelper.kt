/*
 * Wraps three backend calls in RxJava chains that run the request on an io thread and deliver
 * results on the Android main thread. Each success consumer checks the result code, and -10 goes
 * to RemoteAuthManager instead of the caller. Action and pick requests pass results to caller
 * callbacks, and their failures go to consumers whose handlers do nothing. Urls are cached in a
 * companion field shared by all instances. getUrls replays the cached value at once, or else
 * fetches it, and the cache is filled only when a response carries data.
 */
package com.torletec.zhuozan.baby.router

import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ActionDialog
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.model.Urls
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject

class RequestUrlHelper {
    companion object {
        /**
         * Shared by every instance and written only by UrlsResultConsumer when data is non-null,
         * so null means no fetch has yet returned data.
         */
        private var urls: Urls? = null
    }

    fun getClassAction(url: String, event: (ActionDialog?) -> Unit){
        ApiService.requestClassAction(url).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ActionResultConsumer(event), ActionFailConsumer())
    }

    fun requestPickAction(filedMap : Map<String, String?>, event: ()-> Unit){
        ApiService.requestPickAction(filedMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(UnitResultConsumer(event), PickFailConsumer())
    }

    fun getUrls(): ReplaySubject<Urls>{
        // A ReplaySubject keeps the value and the completion for late subscribers, which matters
        // on the cached path because both are pushed before the subject is returned.
        val whiteSubject: ReplaySubject<Urls> = ReplaySubject.create()
        if(null != urls){
            whiteSubject.onNext(urls!!)
            whiteSubject.onComplete()
        }else{
            // Until a response with data fills the cache, each getUrls call starts its own
            // request.
            rxRequestUrls(whiteSubject)
        }
        return whiteSubject
    }

    private fun rxRequestUrls(replaySubject: ReplaySubject<Urls> ){
        ApiService.getUrls(AccountManagerImpl.getToken()).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError { replaySubject.onError(it) }
            .subscribe(UrlsResultConsumer(replaySubject),UrlsFailConsumer())
    }

    private class UrlsFailConsumer: NetworkErrorConsumer(){
        override fun handleFail(e: ApiRequestException?) {

        }
    }

    private class UrlsResultConsumer(private val subject: ReplaySubject<Urls>) : Consumer<Result<Urls>> {
        override fun accept(t: Result<Urls>) {
            handleResult(t)
        }

        private fun handleResult(result: Result<Urls>) {
            when(result.code){
                // -10: session token expired
                -10 -> {
                    RemoteAuthManager.onTokenExpired()
                    subject.onComplete()
                }
                else -> {
                    // Only non-null data emits; code -10 and null data complete the subject
                    // without a value, and a failed request ends it with that error.
                    if(result.data !=null ){
                        // The cache is written before emitting, so a subscriber that calls getUrls
                        // again while handling the value gets the cached copy without a new
                        // request.
                        urls = result.data!!
                        subject.onNext(result.data!!)
                        subject.onComplete()
                    } else {
                        subject.onComplete()
                    }
                }
            }
        }
    }

    private class PickFailConsumer : NetworkErrorConsumer(){
        override fun handleFail(e: ApiRequestException?) {

        }
    }

    private class UnitResultConsumer(private val event: () -> Unit) : Consumer<Result<Any>> {
        override fun accept(t: Result<Any>) {
            handleResult(t)
        }

        private fun handleResult(result: Result<Any>) {
            when(result.code){
                // -10: session token expired, 0: success
                -10 -> RemoteAuthManager.onTokenExpired()
                // The caller's callback runs only on code 0, and any code other than -10 shows the
                // server message as a toast.
                0 -> event()
                else -> ToastHelper.toast(result.message)
            }
        }
    }


    private class ActionResultConsumer(private val event: (ActionDialog?) -> Unit) : Consumer<Result<ActionDialog>> {
        override fun accept(t: Result<ActionDialog>) {
            handleResult(t)
        }

        private fun handleResult(result: Result<ActionDialog>) {
            when(result.code){
                // -10: session token expired
                -10 -> RemoteAuthManager.onTokenExpired()
                else ->{
                    // Any code other than -10, error codes included, reaches the callback, so it
                    // must handle null data.
                    event(result.data)
                }
            }
        }
    }

    private class ActionFailConsumer : NetworkErrorConsumer(){
        override fun handleFail(e: ApiRequestException?) {

        }
    }
}
