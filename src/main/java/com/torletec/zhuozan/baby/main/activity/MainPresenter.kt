/*
 * Connects the main screen's view to two remote calls and to crash reporting. getVersion and
 * getAdInfo each run their request on the io scheduler and handle the response on the Android main
 * thread. Each maps the response code to a call on view or on RemoteAuthManager. Every
 * subscription goes into one shared CompositeDisposable, which onDestroy disposes.
 * attachMetaDataToCrash registers a listener whose contact, user id and description are set once,
 * when the listener is built.
 */
package com.torletec.zhuozan.baby.main.activity

import android.content.Context
import android.util.Log

import com.torletec.zhuozan.baby.business.util.IdentifierEncoder
import com.torletec.zhuozan.baby.main.model.api.MainApiService
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import net.hockeyapp.android.CrashManagerListener
import net.hockeyapp.android.b_2

/**
 * view is a var, so a response that arrives later goes to whichever view is set at that moment.
 */
class MainPresenter(var view: MainContract.View) : MainContract.Presenter {

    /**
     * Once this is disposed in onDestroy, CompositeDisposable disposes any subscription added
     * after that at once.
     */
    private val disposable = CompositeDisposable()

    // Attaches hashed account identifiers to crash reports, or the device id when no login info exists.
    override fun attachMetaDataToCrash(context: Context) {
        b_2.a(context, object : CrashManagerListener() {
            private var contactInfo: String? = null
            private var userId: String? = null
            private var description: String? = null

            // The account is read only here, so a later login or logout does not change what this
            // listener reports.
            init {
                val accountUser = AccountManagerImpl.getAccountUserInfo()
                if (accountUser != null) {
                    contactInfo = accountUser.phone
                    // Only a non-blank phone is encoded; a blank one stays as it is and counts as
                    // missing in the check below.
                    contactInfo?.takeIf { it.isNotBlank() }?.let { contactInfo = encodeWithSalt(it) }
                    userId = accountUser.wx
                    userId?.takeIf { it.isNotBlank() }?.let { userId = encodeWithSalt(it) }
                    // If both identifiers are null or blank, the device id becomes the contact and
                    // userId keeps its own value. For example, phone "" and wx null give contact =
                    // device id and userId = null.
                    if (contactInfo.isNullOrBlank() && userId.isNullOrBlank()) {
                        contactInfo = AccountManagerImpl.getDeviceId()
                        description = "No login info!"
                    }
                } else {
                    contactInfo = AccountManagerImpl.getDeviceId()
                    description = "No login info!"
                }
            }

            // Prepends a constant prefix to the value before it is passed to IdentifierEncoder.
            private fun encodeWithSalt(data: String) = IdentifierEncoder.encode("SALT_PLACEHOLDER" + data)

            override fun getContact(): String? {
                return contactInfo
            }

            override fun getUserID(): String? {
                return userId
            }

            override fun getDescription(): String? {
                return description
            }
        })
    }


    override fun getVersion(os: String, version: String, model: String) {

        val disposable = MainApiService.version(os, version, model)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // -10 is checked before any other code. Codes other than -10, -1, 1 and 2 lead
                    // to no call at all.
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        when (it.code) {
                            -1 -> {
                                view.onTokenInvalid()
                            }
                            1 -> {//需要弹窗提示升级
                                // The boolean tells the dialog whether the upgrade is forced:
                                // false here, true for code 2. If data is null, !! throws, and
                                // RxJava sends the exception to the error consumer.
                                view.showUpgradeDialog(it.data!!, false)
                            }
                            2 -> {//需要强制升级
                                view.showUpgradeDialog(it.data!!, true)
                            }
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    // Failures are only logged; the view is not told.
                    override fun handleFail(ade: ApiRequestException?) {
                        Log.e("MainActivity", "Get App version failed.e:$ade")
                    }
                })

        // The this. prefix is needed because the local val shadows the field.
        this.disposable.add(disposable)

    }

    override fun getAdInfo() {

        val disposable_ad = MainApiService.getAdInfo(token = AccountManagerImpl.getToken())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.code == -10) {
                        RemoteAuthManager.onTokenExpired()
                    } else {
                        when (it.code) {
                            // Only code 0 counts as success; data is passed on as is, even when it
                            // is null.
                            0 -> {
                                view.getAdInfoSucc(it.data)
                            }
                            else -> {
                                // Every other code, -1 included, shows the server message.
                                view.showErrorMessage(it.message)
                            }
                        }
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(ade: ApiRequestException?) {
                        Log.e("MainActivity", "Get advert failed.e:" + ade)
                    }
                })

        this.disposable.add(disposable_ad)
    }

    override fun onDestroy() {
        // The check skips a second dispose when onDestroy runs more than once.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
