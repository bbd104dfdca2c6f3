package com.torletec.zhuozan.baby.home

import android.app.Activity
import android.view.View
import com.torletec.zhuozan.baby.main.widget.guide.GuideCallback
import io.reactivex.Observable

/**
 * The home page's guides: ShowGuideView on the first run, SkipGuideView once the guide was seen.
 */
interface GuideViewState {

    var attachedActivity: Activity

    var guideCallback: GuideCallback

    fun addGuideView(moduleId: String, candidateLayout: View?)

    fun clearAllGuideData()

    fun showGuideView(): Observable<String>

    fun showPurchaseGuideView(): Observable<String>
}
