/*
 * Sends a phone number to the server for validation and turns the reply code into calls on the
 * view. The request runs on the io scheduler and the reply arrives on the Android main thread.
 * Each subscription is added to one composite, so onDestroy can cancel every pending request
 * together.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class BindPhonePresenter(val view: BindPhoneContract.View) : BindPhoneContract.Presenter {

    private val disposable = CompositeDisposable()

    override fun validatePhone(phone: String) {
        ApiService.validatePhone(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Result<Any>> {
                    override fun accept(result: Result<Any>) {
                        // Code -10 is handed to RemoteAuthManager.onTokenExpired and the view gets
                        // no call.
                        if (result.code == -10) {
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            // Only codes 0 and 1 reach the view; any other code is silently
                            // ignored.
                            when (result.code) {
                                0 -> {
                                    view.validateSuccess()
                                }
                                1 -> {
                                    view.showErrorMessage(result.message)
                                }
                            }
                        }
                    }
                }, BindPhoneErrorConsumer()).addTo(disposable)
    }

    /**
     * Disposing cancels a request still in flight, so no reply reaches the view after this.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
