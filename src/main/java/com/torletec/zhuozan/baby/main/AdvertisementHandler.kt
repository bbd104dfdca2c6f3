/*
 * Holds at most one pending home-screen ad in shared process-wide state and shows it once as a
 * popup dialog. saveAdvert stores the ad, then showAdvertDialog wraps the display in an
 * Observable. When subscribed, it emits one progress string and completes when the dialog closes,
 * or completes at once if no ad is stored. Showing records the current time in preferences, which
 * needGetAdvertisement later reads.
 */
package com.torletec.zhuozan.baby.main

import android.support.v4.app.FragmentManager
import android.text.format.DateUtils
import com.torletec.zhuozan.baby.home.PopupAdDialogFragment
import com.torletec.zhuozan.baby.main.model.AdInfo
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import io.reactivex.Observable

/**
 * 首页广告的管理类
 */
object AdvertisementHandler {

    /**
     * Set by saveAdvert and cleared after one display, so a second subscription without a new save
     * just completes.
     */
    private var advert: AdInfo? = null
    private var popupAdDialog: PopupAdDialogFragment? = null
    private val propertyPreference = PropertyPreference(CommonHelper.context)

    fun saveAdvert(advert: AdInfo) {
        this.advert = advert
    }

    /**
     * 显示广告弹窗
     */
    fun showAdvertDialog(fragmentManager: FragmentManager): Observable<String> {
        return Observable.create { emitter ->
            if (advert == null) {
                emitter.onComplete()
                return@create
            }

            emitter.onNext("showing advert.")

            // The ad is cleared at the end of this block, so each saved ad is shown at most once.
            advert?.let { currentAdvert ->
                // 存储广告显示时间
                propertyPreference.storeAdLastShowTime(System.currentTimeMillis())

                popupAdDialog = PopupAdDialogFragment.newInstance(currentAdvert.imageUrl, currentAdvert.link)
                popupAdDialog?.show(fragmentManager, "PopupAdDialogFragment")
                // 注册关闭时执行的Runnable
                popupAdDialog?.setRunWhenClose(Runnable {
                    emitter.onComplete()
                })

                // 用完即销毁
                advert = null
            }
        }
    }

    fun needGetAdvertisement(): Boolean {
        // DateUtils.isToday uses the device's local date, so a show at 23:59 yesterday makes this
        // true again after midnight.
        return !DateUtils.isToday(propertyPreference.getAdvLastShowTime())
    }
}
