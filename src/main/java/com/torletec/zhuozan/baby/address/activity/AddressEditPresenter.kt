/*
 * Sends the address form to the server for the edit screen. add and update each wrap their request
 * in save, which shows the loading indicator, runs the call on an io thread and answers on the
 * main thread. A result code of 0 reaches the view through the given callback, -10 is handled as
 * an expired session, and any other code shows the server's message. Every subscription goes into
 * one CompositeDisposable that onDestroy disposes, so a closed screen gets no late answers.
 */
package com.torletec.zhuozan.baby.address.activity

import com.torletec.zhuozan.baby.address.model.api.AddressApiService
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class AddressEditPresenter(private val view: AddressEditContract.View) : AddressEditContract.Presenter {

    /**
     * Holds every request started by save until onDestroy.
     */
    private val disposable = CompositeDisposable()

    override fun add(name: String, phone: String, address: String) {
        save(AddressApiService.addAddress(name, phone, address)) { view.saveSuccess(it.data) }
    }

    override fun update(addressId: String, name: String, phone: String, address: String) {
        save(AddressApiService.updateAddress(addressId, name, phone, address)) { view.updateSuccess() }
    }

    private fun <T> save(request: Observable<Result<T>>, onSaved: (Result<T>) -> Unit) {
        view.setLoadingIndicator(true)
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Each branch, including the failure consumer below, hides the indicator
                    // before anything else.
                    if (it.code == -10) {
                        view.setLoadingIndicator(false)
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        view.setLoadingIndicator(false)
                        if (it.code == 0) onSaved(it) else view.showErrorMessage(it.message)
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.setLoadingIndicator(false)
                    }
                }).addTo(disposable)
    }

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
