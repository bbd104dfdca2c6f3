/*
 * Shows a full-screen, non-cancelable dialog that plays a coin reward sequence and then closes
 * itself. newInstance packs the arguments, onCreate reads them back, and onCreateView fills in the
 * starting balance and the "+N" label. After the first layout pass, initAnim starts a rotating sun
 * and a coin heap reveal; when the reveal ends, flyCoins runs the coin flights alongside a balance
 * count-up, then dismissAll fades everything out, invokes completeCallBack and dismisses. Each
 * stage set is kept in animDispose so onDestroyView can strip its listeners and cancel it before
 * the view goes away.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.ui.StrokeTextView
import com.torletec.zhuozan.baby.business.util.ViewUtil
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer

class CoinAnimDialog : DialogFragment() {

    companion object {

        private val TAG = CoinAnimDialog::class.java.simpleName
        private const val BUNDLE_COIN_KEY = "coinKey"
        private const val BUNDLE_ALL_COIN_NUM_KEY = "ALL_COIN_NUM_KEY"
        private const val BUNDLE_TREASURE_CHEST_KEY = "TREASURE_CHEST_KEY"
        private const val BUNDLE_BOX_RECTF_KEY = "BOX_RECTF_KEY"
        private const val BUNDLE_IS_IEL = "IS_IEL"
        /**
         * Number of extra coin images that fly from the heap to the top coin; their launches are
         * staggered 200 ms apart in flyCoins.
         */
        private const val FLY_COIN_NUM = 4
        /**
         * Width and height of each flying coin in dp, converted to pixels in addFlyCoins.
         */
        private const val FLY_COIN_WIDTH = 36f

        /**
         * boxRectF is stored as a Parcelable and may be null; when it is null the treasure chest
         * keeps its layout position.
         */
        fun newInstance(
            coinGot: Int,
            coinNum: Int,
            showTreasureChest: Boolean,
            boxRectF: RectF? = null,
            isIel: Boolean = false
        ): CoinAnimDialog {
            return CoinAnimDialog().apply {
                val args = Bundle()
                args.putInt(BUNDLE_COIN_KEY, coinGot)
                args.putInt(BUNDLE_ALL_COIN_NUM_KEY, coinNum)
                args.putBoolean(BUNDLE_TREASURE_CHEST_KEY, showTreasureChest)
                args.putParcelable(BUNDLE_BOX_RECTF_KEY, boxRectF)
                args.putBoolean(BUNDLE_IS_IEL, isIel)
                arguments = args
            }
        }
    }

    /**
     * Filled only from arguments in onCreate; without arguments all five fields keep these
     * defaults.
     */
    private var coinGot = 0 // 获得的金币
    private var allCoinNum = 0 // 金币总数
    private var showTreasureChest = false //显示宝箱
    private var boxRectF: RectF? = null //宝箱飞入目标的rectf
    private var isIel = false //是否为IEL模式

    /**
     * Holds the coin heap reveal and an endlessly repeating sun rotation, so this set never ends
     * by itself; only the cancel in onDestroyView stops it.
     */
    private val animatorSetOfBackground = AnimatorSet() // 背景动画
    /**
     * Stage sets that are still running; flyCoins removes its own set when it ends, and
     * onDestroyView cancels whatever remains.
     */
    private val animDispose = HashSet<Animator>() // 动画管理

    /**
     * Called after the fade-out animation finishes and just before dismiss().
     */
    var completeCallBack: (() -> Unit)? = null


    /**
     * Assigned in the same layout callback right after initAnim; flyCoins reads it only after the
     * 1000 ms heap reveal ends, so it is set by then.
     */
    private lateinit var coinFlyImageViews: List<AppCompatImageView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //去掉标题栏
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        arguments?.let {
            coinGot = it.getInt(BUNDLE_COIN_KEY)
            allCoinNum = it.getInt(BUNDLE_ALL_COIN_NUM_KEY)
            showTreasureChest = it.getBoolean(BUNDLE_TREASURE_CHEST_KEY)
            boxRectF = it.getParcelable(BUNDLE_BOX_RECTF_KEY)
            isIel = it.getBoolean(BUNDLE_IS_IEL)
        }
    }

    /**
     * Not cancelable, so back presses and outside touches do not close the dialog; only the end of
     * the animation chain closes it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //设置不可取消
        isCancelable = false
        dialog?.window?.let {
            it.attributes = it.attributes //重新设置窗口属性
            it.setBackgroundDrawable(ColorDrawable(0))
        }
        // The balance first shows the amount before this reward, for example 130 - 30 = 100, and
        // coinAddAnim later counts it up to allCoinNum.
        return inflater.inflate(R.layout.view_coin_anim_layout, container, false).apply {
            findViewById<AppCompatImageView>(R.id.treasureChestIv)
                .apply { visibility = if (showTreasureChest) View.VISIBLE else View.INVISIBLE }//初始位置由布局观察者设置
            findViewById<AppCompatTextView>(R.id.coinNumTv).text = (allCoinNum - coinGot).toString()//更新文本

            // In IEL mode the stroked "+N" label is hidden and a plain text view shows the same
            // "+N" instead.
            if (isIel) {
                //IEL模式下金币视图变化
                findViewById<StrokeTextView>(R.id.coinAddTv)
                    .apply { visibility = View.INVISIBLE }
                findViewById<AppCompatTextView>(R.id.ielCoinAddTv)
                    .apply {
                        visibility = View.VISIBLE
                        text = "+$coinGot"
                    }//展示加入的金币
            } else {//普通流程
                findViewById<StrokeTextView>(R.id.coinAddTv).text = "+$coinGot"
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // dialog and window are force-unwrapped, so this expects the fragment to be shown as a
        // dialog, not embedded as a plain fragment.
        dialog!!.window!!.attributes.windowAnimations = R.style.dialogWindowAnim //添加动画
        // The animations read measured sizes (calcTranslationX uses the width of coinNumCl), so
        // setup waits for the first layout and removes the listener so it runs once.
        getView()!!.findViewById<ConstraintLayout>(R.id.coinNumCl).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                getView()!!.findViewById<ConstraintLayout>(R.id.coinNumCl).viewTreeObserver.removeOnGlobalLayoutListener(this)
                initAnim()
                // Flying coins are constrained to coinAllIv on all four sides, which centers each
                // one on the heap image.
                coinFlyImageViews = addFlyCoins(FLY_COIN_NUM)
            }
        })

        getView()!!.findViewById<AppCompatImageView>(R.id.treasureChestIv).run {
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@run.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Moves the chest so its bottom center lands on the bottom center of boxRectF.
                    // For example, with rect left 100, right 300, bottom 500 and the chest at (40,
                    // 200) in the window, 80 wide and 120 tall: the anchor is (80, 320), so
                    // translationX = 200 - 80 = 120 and translationY = 500 - 320 = 180.
                    boxRectF?.let {
                        val intArray = IntArray(2)
                        getView()!!.findViewById<AppCompatImageView>(R.id.treasureChestIv).getLocationInWindow(intArray)
                        val point = PointF(
                            intArray[0].toFloat() + getView()!!.findViewById<AppCompatImageView>(R.id.treasureChestIv)
                                .width / 2f,
                            intArray[1].toFloat() + getView()!!.findViewById<AppCompatImageView>(R.id.treasureChestIv).height
                        )
                        getView()!!.findViewById<AppCompatImageView>(R.id.treasureChestIv).translationX = (it.left + it.right) / 2 - point.x
                        getView()!!.findViewById<AppCompatImageView>(R.id.treasureChestIv).translationY = it.bottom - point.y
                    }
                }
            })
        }
    }

    private fun initAnim() {
        //展示全部金币动画
        val showCoinHeap = showCoinHeap().apply {
            // This listener sits on a child of animatorSetOfBackground, which is why onDestroyView
            // removes listeners recursively before cancelling.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    SoundPlayer.play("goldAnimationShowing")
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Chains the second stage; flyCoins then chains the fade-out and the
                    // dismissal.
                    flyCoins()
                }
            })
        }

        //背景太阳转动,无限循环
        val bgRotate = ObjectAnimator
            .ofFloat(view!!.findViewById<AppCompatImageView>(R.id.bgSunIv), "rotation", 0f, 359f)
            .apply {
                // A 2000 ms linear turn from 0 to 359 degrees, repeated forever.
                duration = 2000L
                interpolator = LinearInterpolator()
                repeatCount = ObjectAnimator.INFINITE
            }


        // Registered before start so that onDestroyView can cancel it even while the rotation is
        // still looping.
        animatorSetOfBackground.apply {
            animDispose.add(this)//加入动画管理
            playTogether(showCoinHeap, bgRotate)
            start()
        }
    }

    /**
     * 获取view的左上置标点
     */
    private fun getViewPoint(view: View) =
        ViewUtil.getViewLeftTop(view)

    /**
     * 获取view的中心点
     */
    private fun getViewCenter(view: View) =
        getViewPoint(view).apply {
            // The center is the top-left point plus half the size, with the halves taken in
            // integer division; both points in flyCoinAnimator use this same method, so only their
            // difference matters.
            x += view.width / 2
            y += view.height / 2
        }

    /**
     * 添加飞金币ImageView
     */
    private fun addFlyCoins(size: Int): List<AppCompatImageView> {
        // The loop over 1..size creates exactly size invisible views; a size of 0 returns an empty
        // list.
        val list = ArrayList<AppCompatImageView>()
        for (index in 1..size) {
            AppCompatImageView(context).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    DisplayUtils.dpToPx(activity!!, FLY_COIN_WIDTH),
                    DisplayUtils.dpToPx(activity!!, FLY_COIN_WIDTH)
                ).also {
                    it.startToStart = R.id.coinAllIv
                    it.endToEnd = R.id.coinAllIv
                    it.topToTop = R.id.coinAllIv
                    it.bottomToBottom = R.id.coinAllIv
                }
                setImageResource(R.mipmap.coin_one_share)
                visibility = View.INVISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.rootLayout).addView(this)
                list.add(this)
            }
        }
        return list
    }

    /**
     * 金币飞动画
     */
    private fun flyCoins() {
        // Delays are 0, 200, 400 and 600 ms for 1000 ms flights, so the last coin lands at 1600
        // ms; coinAddAnim runs from 200 to 1700 ms, so the whole set ends at 1700 ms.
        val list = ArrayList<Animator>()
        coinFlyImageViews.forEachIndexed { index, view ->
            view.visibility = View.VISIBLE
            list.add(flyCoinAnimator(view, 1000L).apply { startDelay = (200L * index) })
        }
        list.add(coinAddAnim())
        val flyCoinsAnimSet = AnimatorSet()
        animDispose.add(flyCoinsAnimSet)//加入动画管理
        flyCoinsAnimSet.playTogether(list)
        flyCoinsAnimSet.addListener(object : AnimatorListenerAdapter() {

            // Children were never added to animDispose one by one, so removing them there is a
            // no-op; only the set itself is removed. The coin views are then detached from
            // rootLayout before the fade-out starts.
            override fun onAnimationEnd(animation: Animator) {
                @Suppress("LoopToCallChain") //非强制性阅读性问题，忽略
                list.forEach {
                    it.removeAllListeners()//移除listener,防止内存泄漏
                    animDispose.remove(it) //把自己从动画管理里移除
                }
                animDispose.remove(flyCoinsAnimSet)// 把自己从动画管理里移除
                @Suppress("LoopToCallChain") //非强制性阅读性问题，忽略
                coinFlyImageViews.forEach {
                    view!!.findViewById<ConstraintLayout>(R.id.rootLayout).removeView(it)
                }

                // This fade-out animator is not added to animDispose, so its end listener calls
                // completeCallBack and then dismiss.
                dismissAll().apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            completeCallBack?.invoke()
                            dismiss()
                        }
                    })
                    start()
                }

            }
        })
        flyCoinsAnimSet.start()
    }

    /**
     * 获取目标金币位置
     * 两点构成抛物线
     * 金币飞行动画
     */
    private fun flyCoinAnimator(view: View, duration: Long): ValueAnimator {
        // Both centers are read when flyCoins runs, while the coin still has zero translation at
        // the heap center.
        val startPoint = getViewCenter(view)
        val endPoint = getViewCenter(getView()!!.findViewById<AppCompatImageView>(R.id.coinTop))

        val offsetX = endPoint.x - startPoint.x
        val offsetY = endPoint.y - startPoint.y

        // The path is built in translation space, starting at (0, 0) where the coin already sits.
        // The control point is (offsetX/4, 2/3 offsetY); for an offset of (200, -300) it is (50,
        // -200) and the curve ends at (200, -300).
        val flyCoinPath = Path().apply {
            moveTo(0f, 0f)
            quadTo(offsetX / 4, offsetY * 0.6666666f, offsetX, offsetY)
        }

        val pathMeasure = PathMeasure(flyCoinPath, false)

        // Animating distance along the path with a linear interpolator gives constant speed along
        // the curve, rather than constant speed in x or y.
        return ValueAnimator.ofFloat(0f, pathMeasure.length)
            .apply {
                this.duration = duration
                interpolator = LinearInterpolator()

                // A single array is allocated once here and reused on every frame by getPosTan.
                val flyCoinPoint = FloatArray(2)
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Float
                        pathMeasure.getPosTan(value, flyCoinPoint, null)
                        view.run {
                            // 修改坐标
                            translationX = flyCoinPoint[0]
                            translationY = flyCoinPoint[1]
                        }
                    }
                })

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        view.visibility = View.INVISIBLE
                    }
                })
            }
    }

    /**
     * 金币结余增加动画
     */
    private fun coinAddAnim() =
        ValueAnimator.ofInt(0, coinGot)
            .apply {
                // Counts from 0 to coinGot over 1500 ms, shown as basicCoin + value; with 130
                // total and 30 gained, the text goes from 100 to 130. If coinGot is 0, the text
                // stays the same.
                duration = 1500
                interpolator = LinearInterpolator()
                startDelay = 200
                val basicCoin = allCoinNum - coinGot
                addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animation: ValueAnimator) {
                        val value = animation.animatedValue as Int
                        view!!.findViewById<AppCompatTextView>(R.id.coinNumTv).text = (basicCoin + value).toString()
                    }
                })
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        animation.removeAllListeners()
                    }
                })
            }

    /**
     * 展示总金币动画 渐显 缩放
     */
    private fun showCoinHeap(): Animator {
        // The heap grows from zero scale and fades in over 1000 ms, while coinNumCl slides in from
        // the right over the same 1000 ms.
        val scaleXHolder = scaleAnimator("scaleX")
        val scaleYHolder = scaleAnimator("scaleY")
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val coinAnim = ObjectAnimator
            .ofPropertyValuesHolder(view!!.findViewById<AppCompatImageView>(R.id.coinAllIv), scaleXHolder, scaleYHolder, alphaHolder)
            .apply {
                interpolator = LinearInterpolator()
                duration = 1000
            }

        //合并上面两个动画
        return AnimatorSet().apply {
            playTogether(coinAnim, showCoinNum(view!!.findViewById<ConstraintLayout>(R.id.coinNumCl)))
        }
    }

    /**
     * The exact reverse of showCoinHeap: the heap shrinks to zero and fades out while coinNumCl
     * slides back out to the right, all over 1000 ms.
     */
    private fun dismissAll(): Animator {
        val scaleXHolder = scaleAnimatorDismiss("scaleX")
        val scaleYHolder = scaleAnimatorDismiss("scaleY")
        val alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        val coinAnim = ObjectAnimator
            .ofPropertyValuesHolder(view!!.findViewById<AppCompatImageView>(R.id.coinAllIv), scaleXHolder, scaleYHolder, alphaHolder)
            .apply {
                interpolator = LinearInterpolator()
                duration = 1000
            }


        return AnimatorSet().apply {
            playTogether(coinAnim, dismissCoinNum(view!!.findViewById<ConstraintLayout>(R.id.coinNumCl)))
        }
    }

    private fun scaleAnimator(propertyName: String) =
        PropertyValuesHolder.ofFloat(propertyName, 0f, 1f)


    private fun scaleAnimatorDismiss(propertyName: String) =
        PropertyValuesHolder.ofFloat(propertyName, 1f, 0f)

    /**
     * 展示当前金币数量 平移
     */
    private fun showCoinNum(view: View): Animator {
        // Starts shifted right by the value from calcTranslationX and slides back to its laid-out
        // position.
        val animator = ObjectAnimator.ofFloat(view, "translationX", calcTranslationX(view), 0f)
            .apply {
                interpolator = LinearInterpolator()
                duration = 1000
            }
        return animator
    }

    /**
     * 当前金币数量具有约束,平移必须考虑这些约束及动画效果需要，计算动画平移距离
     */
    private fun calcTranslationX(view: View): Float {
        // The shift is the view's width plus its end margin when its parent is a ConstraintLayout,
        // otherwise just the width; for a width of 240 and a marginEnd of 16 it is 256. This reads
        // 0 before layout, which is why it is called only after the layout callback.
        var x = 0f
        x += view.width
        val layoutParams = view.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            x += layoutParams.marginEnd
        }
        return x
    }

    /**
     * 隐藏当前金币数量 平移
     */
    private fun dismissCoinNum(view: View) =
        ObjectAnimator.ofFloat(view, "translationX", 0f, calcTranslationX(view))
            .apply {
                // Same length and easing as showCoinNum, so the balance leaves along the path it
                // came in on.
                interpolator = LinearInterpolator()
                duration = 1000
            }


    /**
     * commitAllowingStateLoss lets the dialog be added even after the host's state is saved,
     * instead of throwing an IllegalStateException.
     */
    override fun show(manager: FragmentManager, tag: String) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

    /**
     * Sends every dismissal through the isAdded check below, so a late dismiss after removal does
     * nothing.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        // Iterate over a copy of animDispose. Listeners are removed before cancelling, so a
        // cancelled animation does not start the next stage on the destroyed view.
        ArrayList(animDispose).forEach {
            removeListenersDeep(it)
            it.cancel()
        }
        super.onDestroyView()
    }

    /**
     * Recurses into child animations, because stage listeners such as the one on the heap reveal
     * are attached to children rather than to the tracked set itself.
     */
    private fun removeListenersDeep(animator: Animator) {
        animator.removeAllListeners()
        if (animator is AnimatorSet) {
            animator.childAnimations.forEach { removeListenersDeep(it) }
        }
    }

}
