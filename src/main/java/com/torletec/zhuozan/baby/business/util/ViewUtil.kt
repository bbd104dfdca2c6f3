/*
 * Reads a view's position in its window, and runs a callback on the main thread once every given
 * view has run a runnable posted through it. Each post becomes a Completable, and merging them
 * waits for all of them. The subscription goes into the caller's CompositeDisposable, so clearing
 * it drops a pending callback.
 */
package com.torletec.zhuozan.baby.business.util

import android.graphics.PointF
import android.view.View
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

object ViewUtil {

    fun getViewLeftTop(view: View): PointF {
        val pointF = PointF()
        val loc = IntArray(2)
        view.getLocationInWindow(loc)
        pointF.x = loc[0].toFloat()
        pointF.y = loc[1].toFloat()
        return pointF
    }

    private fun viewInitComplete(view: View): Completable {
        return Completable.create { emitter -> view.post { emitter.onComplete() } }
    }

    fun viewsInitComplete(
        disposable: CompositeDisposable,
        vararg views: View,
        initComplete: () -> Unit
    ) {
        // With no views the callback never runs.
        if (views.isEmpty()) return
        val list = mutableListOf<Completable>()
        views.forEach {
            list.add(viewInitComplete(it))
        }
        Completable.merge(list).subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { initComplete() }
            .addTo(disposable)
    }

}
