/*
 * Fetches the admission notice from AddressApiService with a fixed argument, subscribing on the IO
 * scheduler and handling the result on the main thread. A -10 code goes to
 * RemoteAuthManager.onTokenExpired. Other nonzero codes show the server message, and zero passes
 * the possibly null data to the view. onDestroy disposes the subscription, which stops any pending
 * result.
 */
package com.torletec.zhuozan.baby.address.activity

import com.torletec.zhuozan.baby.address.model.api.AddressApiService
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class AdmissionNoticePresenter(private val view: AdmissionNoticeContract.View) : AdmissionNoticeContract.Presenter {

    private val disposable = CompositeDisposable()

    override fun getAdmissionNoticeData() {
        // The argument is a literal, so every call requests the same notice, and repeated calls
        // each add a subscription.
        AddressApiService.getAdmissionNotice("pearson")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        if (it.code != 0) {
                            view.showErrorMessage(it.message)
                        } else {
                            view.setData(it.data)
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        // If the exception or its message is null, orEmpty makes showErrorMessage
                        // receive an empty string.
                        view.showErrorMessage(e?.errorMessage.orEmpty())
                    }
                }).addTo(disposable)
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
