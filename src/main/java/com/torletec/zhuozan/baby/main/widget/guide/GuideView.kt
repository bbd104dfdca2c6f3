package com.torletec.zhuozan.baby.main.widget.guide

import android.app.Activity
import android.widget.FrameLayout

/**
 * The first-run guide layer laid over the whole window (see HomeGuideManager); while it is the
 * top view, the bottom tabs ignore taps.
 */
class GuideView(activity: Activity) : FrameLayout(activity)
