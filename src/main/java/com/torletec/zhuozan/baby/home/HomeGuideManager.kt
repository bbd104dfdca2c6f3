/*
 * Builds and shows the home page's guide overlays. One shared GuideView holds the main guide
 * steps, and a separate GuideView holds the purchase hint. Callers register steps through
 * addGuide, which turns a tag string into a highlight rectangle plus a hint image sized from
 * screen metrics, and then subscribe to showGuideView to display them. Each show method wraps its
 * overlay in an Observable that emits progress strings and completes when the guide finishes or is
 * clicked. PropertyPreference records which guides the user has already seen.
 */
package com.torletec.zhuozan.baby.home

import android.app.Activity
import android.content.Context
import android.graphics.RectF
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.main.widget.guide.GuideCallback
import com.torletec.zhuozan.baby.main.widget.guide.GuideView
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import io.reactivex.Observable

class HomeGuideManager(private val attachedActivity: Activity) {

    /**
     * Created on first use; it holds the seen flags that the show methods read and write.
     */
    private val propertyPreference by lazy { PropertyPreference(attachedActivity) }

    /**
     * Shared by every addGuide call, so all main steps end up in one overlay; it stays null until
     * a recognised tag is added.
     */
    private var guideView: GuideView? = null

    /**
     * Replaced with a fresh instance each time the purchase guide is built.
     */
    private var purchaseGuideView: GuideView? = null

    /**
     * Creates the shared view lazily and skips a tag that is already present, so repeated addGuide
     * calls with the same tag add one step only.
     */
    private fun addGuideIfNotExist(guideData: GuideView.GuideData, tag: String) {
        if (guideView == null) {
            guideView = GuideView(attachedActivity)
        }
        guideView?.run {
            if (!this.hasGuide(tag)) {
                guideData.tag = tag
                this.addGuideData(guideData)
            }
        }
    }

    /**
     * Expects addGuide to have registered at least one step first; without a guide view nothing is
     * emitted. If the overlay is already on screen, the Observable completes at once.
     */
    fun showGuideView(guideCallback: GuideCallback): Observable<String> {
        return Observable.create { emitter ->
            if (guideView != null) {
                if (guideView!!.isShown) {
                    emitter.onComplete()
                } else {
                    emitter.onNext("showing main guide.")
                    guideView?.run {
                        setGuideListener(object : GuideView.GuideListener {
                            override fun onComplete() {
                                emitter.onComplete()
                            }

                            override fun onDismiss() {
                                // Dismissal, not completion, is what marks the main guide as seen
                                // in preferences.
                                propertyPreference.setMainPageGuideHasShown()
                            }
                        })
                        this.setGuideCallback(guideCallback)
                        // Attaches to the activity's decor view so the overlay covers the whole
                        // window.
                        this.show(attachedActivity.window.decorView as ViewGroup)
                    }
                }
            }
        }
    }

    /**
     * After showing the hint, this calls onStep(0) and emits purchase. The stream stays open until
     * the hint is clicked, which stores the seen flag, emits purchaseClick and completes.
     */
    fun showPurchaseGuideView(guideCallback: GuideCallback): Observable<String> {
        return Observable.create { emitter ->
            if (!shouldAddPurchaseView()) {
                emitter.onComplete()
                return@create
            }

            addPurchaseView(View.OnClickListener {
                propertyPreference.setHasShowPurchaseGuide(true)
                emitter.onNext("purchaseClick")
                emitter.onComplete()
            })

            purchaseGuideView?.show(attachedActivity.window.decorView as ViewGroup)
            guideCallback.onStep(0)
            emitter.onNext("purchase")
        }

    }

    /**
     * Only the three tag strings from resources produce a step, and any other tag is ignored.
     * Layout must be non-null when the tag matches. Nothing is added while the main overlay is
     * showing.
     */
    fun addGuide(layout: View?, tagArg: String) {
        if (guideShown(guideView)) return

        var guideData: GuideView.GuideData? = null
        when {
            tagArg == attachedActivity.getString(R.string.guide_dialy_grow) -> guideData = setGuideAttrDailyGrow(layout!!)
            tagArg == attachedActivity.getString(R.string.guide_pearson_class) -> guideData = setGuideAttrClass(layout!!)
            tagArg == attachedActivity.getString(R.string.guide_discovery) -> guideData = setGuideAttrTab(layout!!)
        }
        guideData?.run {
            addGuideIfNotExist(this, tagArg)
        }
    }

    /**
     * Highlights a 95x48dp band just below the view, starting a quarter of the view's width in.
     * The hint image is scaled from a 720x1280 layout. On a 1080px-wide screen it spans 64.5px to
     * 994.5px, and its bottom is the highlight's top, so it sits directly above the highlight.
     */
    private fun setGuideAttrTab(view: View): GuideView.GuideData {
        val targetRect = RectF()
        val imageRect = RectF()
        val dm = getDisplayMetrics()
        // 定义高亮遮住View的矩形的位置
        targetRect.left = (view.width / 4).toFloat()
        targetRect.right = targetRect.left + dp2Px(95f)
        targetRect.top = view.height.toFloat()
        targetRect.bottom = targetRect.top + dp2Px(48f)

        // 定义要加载的提示图片的位置
        imageRect.left = dm.widthPixels.toFloat() * 43f / 720
        imageRect.right = imageRect.left + dm.widthPixels.toFloat() * 620 / 720
        imageRect.bottom = targetRect.top
        imageRect.top = imageRect.bottom - dm.heightPixels.toFloat() * 242 / 1280
        val guideItem = GuideView.GuideData.GuideItem(R.mipmap.home_image_guide_find, imageRect)
        return GuideView.GuideData(targetRect, listOf(guideItem), 0, null, view, 2)
    }

    /**
     * The returned top margin is the view's window Y minus the status bar height and 10dp. For
     * example, a view at 400px with a 60px status bar and 10dp equal to 30px gives 310. The
     * highlight is the view inset by a few dp on each side, and the image starts 10dp below it.
     */
    private fun setGuideAttrClass(view: View): GuideView.GuideData {
        val viewPoint = IntArray(2)
        view.getLocationInWindow(viewPoint)
        val topMargin = viewPoint[1] - StatusBarHelper.getStatusBarHeight(attachedActivity) - dp2Px(10f)

        val targetRect = RectF()
        val imageRect = RectF()
        val dm = getDisplayMetrics()

        targetRect.left = dp2Px(9f).toFloat()
        targetRect.right = targetRect.left + view.width.toFloat() - dp2Px(17f)
        targetRect.top = dp2Px(2f).toFloat()
        targetRect.bottom = targetRect.top + view.height.toFloat() - dp2Px(12f)

        imageRect.left = dm.widthPixels.toFloat() * 10f / 720
        imageRect.right = imageRect.left + dm.widthPixels.toFloat() * 650 / 720
        imageRect.top = targetRect.bottom + dp2Px(10f)
        imageRect.bottom = imageRect.top + dm.heightPixels.toFloat() * 242 / 1280

        val guideItem = GuideView.GuideData.GuideItem(R.mipmap.home_image_guide_lesson, imageRect)
        return GuideView.GuideData(targetRect, listOf(guideItem), topMargin, null, view, 3)
    }

    /**
     * A null view counts as not shown.
     */
    private fun guideShown(view: GuideView?): Boolean {
        return view != null && view.isShown
    }

    /**
     * Returns false while the purchase overlay is visible or when no account info is available.
     * Otherwise it returns true only if the user has coins, has no pets and has not yet seen this
     * hint.
     */
    private fun shouldAddPurchaseView(): Boolean {
        if (guideShown(purchaseGuideView)) return false

        return if (AccountManagerImpl.getAccountUserInfo() != null) {
            val userInfo = AccountManagerImpl.getAccountUserInfo()
            userInfo == null || (userInfo.coinNum != 0 && userInfo.petNum == 0 && !propertyPreference.getHasShowPurchaseGuide())
        } else {
            false
        }
    }

    /**
     * Read fresh on each call, so the layout methods use the current screen size.
     */
    private fun getDisplayMetrics(): DisplayMetrics {
        val dm = DisplayMetrics()
        val windowManager = attachedActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(dm)
        return dm
    }

    private fun dp2Px(dpVal: Float): Int {
        return DisplayUtils.dpToPx(CommonHelper.context, dpVal)
    }

    /**
     * The image is right-aligned and takes 604/750 of the screen width. Its height is 203/1334 of
     * the screen height, and its bottom sits 26/305 of that height below the view's top. On a
     * 750x1334 screen this gives left 146, bottom about 17.3 and top about -185.7, so most of the
     * image lies above the highlight.
     */
    private fun setGuideAttrDailyGrow(view: View): GuideView.GuideData {
        val argbImageTargetRect = RectF()
        val imageRect = RectF()
        val dm = getDisplayMetrics()

        argbImageTargetRect.left = dp2Px(6f).toFloat()
        argbImageTargetRect.right = argbImageTargetRect.left + view.width.toFloat() - dp2Px(12f)
        argbImageTargetRect.top = 0.toFloat()
        argbImageTargetRect.bottom = argbImageTargetRect.top + view.height.toFloat()

        imageRect.right = dm.widthPixels.toFloat()
        imageRect.left = imageRect.right - dm.widthPixels.toFloat() * 604 / 750
        imageRect.bottom = argbImageTargetRect.top + dm.heightPixels.toFloat() * 203 / 1334 * 26f / 305
        imageRect.top = imageRect.bottom - dm.heightPixels.toFloat() * 203 / 1334
        val guideItem = GuideView.GuideData.GuideItem(R.mipmap.growth_image, imageRect)
        return GuideView.GuideData(argbImageTargetRect, listOf(guideItem), 0, null, view, 1)
    }

    /**
     * Uses fixed dp positions with no host view and passes the click listener through the guide
     * data. It builds a new GuideView on each call, replacing any earlier purchase overlay.
     */
    private fun addPurchaseView(listener: View.OnClickListener) {
        val margin = dp2Px(-10000f)

        val argbImageTargetRect = RectF()
        val imageRect = RectF()

        argbImageTargetRect.left = dp2Px(250f).toFloat()
        argbImageTargetRect.top = dp2Px(20f).toFloat()
        argbImageTargetRect.right = argbImageTargetRect.left + dp2Px(100f)
        argbImageTargetRect.bottom = argbImageTargetRect.top + dp2Px(50f)

        imageRect.left = dp2Px(0f).toFloat()
        imageRect.top = dp2Px(80f).toFloat()
        imageRect.right = imageRect.left + dp2Px(291f)
        imageRect.bottom = imageRect.top + dp2Px(125f)

        val guideItem = GuideView.GuideData.GuideItem(R.mipmap.guide_da_coin, imageRect)

        val purchaseGuideData = GuideView.GuideData(argbImageTargetRect, listOf(guideItem), margin, listener, null, 4)
        purchaseGuideView = GuideView(attachedActivity)
        purchaseGuideView!!.addGuideData(purchaseGuideData)
    }

    /**
     * Empties both overlays but keeps the references, so later addGuide and show calls reuse the
     * same views.
     */
    fun clearAllGuideData() {
        purchaseGuideView?.clear()
        guideView?.clear()
    }
}
