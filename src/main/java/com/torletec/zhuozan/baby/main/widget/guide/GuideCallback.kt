package com.torletec.zhuozan.baby.main.widget.guide

/**
 * What a GuideView asks of the page under it while it walks through its steps.
 */
interface GuideCallback {

    /**
     * Scrolls the page so that a step's anchor comes into place.
     */
    fun onScrollTo(position: Int)

    /**
     * The page must not scroll while the guide is shown.
     */
    fun onScrollLock()

    /**
     * The guide is gone: the page scrolls again, from the top.
     */
    fun onScrollReset()

    /**
     * Stops a fling that is still running, before the page is scrolled.
     */
    fun onAbortAnimation()

    fun onGuideShow() {}

    fun onStep(step: Int) {}
}
