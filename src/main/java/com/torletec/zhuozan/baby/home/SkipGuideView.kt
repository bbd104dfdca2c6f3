package com.torletec.zhuozan.baby.home

import android.app.Activity
import android.view.View
import com.torletec.zhuozan.baby.main.widget.guide.GuideCallback
import io.reactivex.Observable

/**
 * The home guide was seen already: it is skipped, while the purchase guide keeps its own rule.
 */
class SkipGuideView(
    override var attachedActivity: Activity,
    override var guideCallback: GuideCallback
) : GuideViewState {

    private val homeGuideManager by lazy { HomeGuideManager(attachedActivity) }

    override fun addGuideView(moduleId: String, candidateLayout: View?) {
    }

    override fun clearAllGuideData() {
        homeGuideManager.clearAllGuideData()
    }

    override fun showGuideView(): Observable<String> {
        return Observable.empty()
    }

    override fun showPurchaseGuideView(): Observable<String> {
        return homeGuideManager.showPurchaseGuideView(guideCallback)
    }
}
