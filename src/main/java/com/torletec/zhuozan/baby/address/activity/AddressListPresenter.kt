/*
 * Loads the address list and deletes single addresses for a view through AddressApiService. Each
 * request runs on the IO scheduler and delivers its result on the Android main thread. Every
 * response is checked the same way: code -10 goes to RemoteAuthManager.onTokenExpired, any other
 * nonzero code passes its message to the view, and zero passes the data or position on. All
 * subscriptions go into one CompositeDisposable, which onDestroy disposes.
 */
package com.torletec.zhuozan.baby.address.activity

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.address.model.api.AddressApiService
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class AddressListPresenter(private val view: AddressListContract.View) : AddressListContract.Presenter {

    /**
     * Built once on the first rmAddress call, so every later call reuses the same function and
     * shares its single deleting flag.
     */
    private val rm by lazy {
        rmAddressTransaction()
    }

    /**
     * Holds the subscriptions from both requests; once it is disposed, their results no longer
     * reach the view.
     */
    private val disposable = CompositeDisposable()

    /**
     * pos is never sent to the server; it only travels through to delAddressSucc so the view knows
     * which entry was removed.
     */
    override fun rmAddress(addressId: String, pos: Int) {
        rm.invoke(addressId, pos)
    }

    // Ignores further delete calls while a delete request is still in flight.
    private fun rmAddressTransaction() = run {
        // Captured by the returned function; it is set before the request starts and cleared on
        // each result and failure path below.
        var deleting = false
        fun(addressId: String, pos: Int) {
            if (deleting) {
                return
            }
            deleting = true
            AddressApiService.rmAddress(addressId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The flag is cleared before onTokenExpired, so the guard reopens even if
                        // that call throws.
                        if (it.code == -10) {
                            deleting = false
                            RemoteAuthManager.onTokenExpired()
                        } else {
                            // finally clears the flag even when a view callback throws, so one
                            // failing callback cannot block all later deletes.
                            try {
                                if (it.code != 0) {
                                    view.delAddressFailed(it.message)
                                } else {
                                    view.delAddressSucc(pos)
                                }
                            } finally {
                                deleting = false
                            }
                        }
                    }, object : NetworkErrorConsumer() {
                        // Request errors arrive here through NetworkErrorConsumer; the exception
                        // is ignored and delAddressFailed is called without a message.
                        override fun handleFail(e: ApiRequestException?) {
                            try {
                                view.delAddressFailed()
                            } finally {
                                deleting = false
                            }
                        }
                    }).addTo(disposable)
        }
    }

    /**
     * The same response handling as the delete but without a guard, so repeated calls send
     * parallel requests.
     */
    override fun getAddress() {
        AddressApiService.getAddresses()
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
                        // The exception is discarded, and a fixed localized string is read through
                        // CommonHelper.context instead.
                        view.showErrorMessage(CommonHelper.context.getString(R.string.req_address_exception))
                    }
                }).addTo(disposable)
    }

    /**
     * Disposing stops result delivery for any request still running, so the view gets no callbacks
     * after this.
     */
    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

}
