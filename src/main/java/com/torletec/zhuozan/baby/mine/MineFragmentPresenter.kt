/*
 * Fetches the mine screen menu from MineApiService on an IO thread and delivers it to the view on
 * the main thread. A successful result is also cached as JSON in PropertyPreference. When the
 * server returns -1 or another unexpected code, or the request fails, the cached JSON is read back
 * and shown instead, if one is stored. Code -10 goes to RemoteAuthManager and skips everything
 * else. Each subscription is added to one CompositeDisposable, which onDestroy disposes.
 */
package com.torletec.zhuozan.baby.mine

import android.content.Context
import com.torletec.zhuozan.baby.business.util.JsonUtils
import com.torletec.zhuozan.baby.mine.model.MenuItem
import com.torletec.zhuozan.baby.mine.model.api.MineApiService
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class MineFragmentPresenter(val view: MineFragmentContract.View) : MineFragmentContract.Presenter {

    /**
     * Collects every menu request subscription so that onDestroy can cancel them together.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    private fun saveLocalMyItemInfo(context: Context, info: String) {
        PropertyPreference(context).myFragmentItems = info
    }

    /**
     * Restores the menu saved by the success branch. A null, empty or whitespace-only stored
     * string leaves the view untouched.
     */
    private fun loadLocalMyItemInfoIfNecessary(context: Context, view: MineFragmentContract.View) {

        PropertyPreference(context)
                .myFragmentItems
                ?.takeIf { it.isNotBlank() }
                ?.run {
                    // The anonymous TypeToken subclass keeps the nested generic type, so the
                    // parser can build List<List<MenuItem>> rather than raw lists.
                    val type = object : TypeToken<List<List<MenuItem>>>() {}.type
                    val myItems: List<List<MenuItem>> = JsonUtils.fromJson(this, type) as List<List<MenuItem>>
                    view.setMineMenuList(myItems)
                }
    }

    override fun getMineMenuList(context: Context) {
        val observable = MineApiService
                .getSettingsMenuItem()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        val disposable: Disposable? = observable.subscribe(
                { result ->

                    if (result.code == -10) {
                        // An expired-token code stops here, with no log, no view update and no
                        // cache fallback.
                        RemoteAuthManager.onTokenExpired()
                        return@subscribe
                    }
                    AppLogger.warn("MineFragment", "getMineMenuList :" + result)
                    when (result.code) {
                        -1 -> loadLocalMyItemInfoIfNecessary(context, view)
                        0 -> {
                            AppLogger.warn("MineFragment", "my items:" + result.data.toString())
                            view.setMineMenuList(result.data!!)
                            // The same data is serialized with Gson so that the fallback path can
                            // parse it back. Each success overwrites the previous cache.
                            val info = Gson().toJson(result.data!!)
                            saveLocalMyItemInfo(context, info)
                        }
                        else -> {
                            // Any code other than -10, -1 and 0 shows the server message, and the
                            // cached menu may still follow.
                            view.showErrorMessage(result.message)

                            // 若请求错误，仍然尝试加载本地菜单
                            loadLocalMyItemInfoIfNecessary(context, view)
                        }
                    }
                },
                object : NetworkErrorConsumer() {
                    // Request failures land here. The view gets the failure first and then
                    // possibly the cached menu, so it may receive both calls.
                    override fun handleFail(e: ApiRequestException?) {
                        view.onGetMenuListFailed(e)

                        // 若请求错误，仍然尝试加载本地菜单
                        loadLocalMyItemInfoIfNecessary(context, view)
                    }
                })
        // The local val 'disposable' shadows the field, so this.disposable is needed to reach the
        // composite.
        disposable!!.addTo(this.disposable)
    }
}
