/*
 * Implements GuideViewState by delegating to a HomeGuideManager, which is created lazily for the
 * attached activity on first use. addGuideView waits for the candidate layout's next global layout
 * pass. It then calls guideCallback.onGuideShow, hands the layout and module id to the manager,
 * and unregisters itself so it runs only once. The show methods return the manager's Observables
 * and pass the same callback.
 */
package com.torletec.zhuozan.baby.home

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import com.torletec.zhuozan.baby.main.widget.guide.GuideCallback
import io.reactivex.Observable

class ShowGuideView(
    override var attachedActivity: Activity,
    override var guideCallback: GuideCallback
) : GuideViewState {

    private val homeGuideManager by lazy { HomeGuideManager(attachedActivity) }

    override fun addGuideView(moduleId: String, candidateLayout: View?) {
        // Waiting for a layout pass means the view has been measured and placed before the manager
        // receives it.
        val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                guideCallback.onGuideShow()
                homeGuideManager.addGuide(candidateLayout, moduleId)
                candidateLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        }

        // A null candidateLayout registers nothing, so no guide is added and onGuideShow is not
        // called.
        candidateLayout?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    override fun clearAllGuideData() {
        homeGuideManager.clearAllGuideData()
    }

    override fun showGuideView(): Observable<String> {
        return homeGuideManager.showGuideView(guideCallback)
    }

    override fun showPurchaseGuideView(): Observable<String> {
        return homeGuideManager.showPurchaseGuideView(guideCallback)
    }
}
