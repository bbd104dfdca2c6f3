/*
 * Shows a full-screen evaluation overlay: a panda frame sequence, a star frame sequence chosen by
 * rating, and a rotating bling view behind them. Frame ids are gathered at construction.
 * setupAnimation must precede start, which runs all three; stop halts them. When the star sequence
 * stops, the view waits 500 ms, calls finishCallback and stops itself.
 */
package com.torletec.zhuozan.baby.business.animation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.torletec.zhuozan.baby.business.R

import io.reactivex.Observable

import kotlinx.android.synthetic.main.layout_evaluate_animation.view.*

import java.util.concurrent.TimeUnit

class EvaluateAnimationView @JvmOverloads constructor(context: Context,
                                                      attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr){

    /**
     * The context must be an AppCompatActivity, or construction fails on this cast. The overlay is
     * added to that activity's content frame.
     */
    private val rootLayout = (context as AppCompatActivity).window.findViewById<FrameLayout>(android.R.id.content)

    private val pandaArray = arrayListOf<Int>()
    private val notBadArray = arrayListOf<Int>()
    private val goodArray = arrayListOf<Int>()
    private val perfectArray = arrayListOf<Int>()
    private val appInfo: ApplicationInfo = context.applicationInfo
    private var pandaAnim: FramesSequenceAnimation? = null
    private var currentAnim: FramesSequenceAnimation? = null
    var finishCallback: (()->Unit)? = null
    private var rotationAnimator: ObjectAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_evaluate_animation, this, true)
        for (i in 0..29) {
            // Looks up panda_0 to panda_29 by name; a missing resource yields id 0.
            pandaArray.add(resources.getIdentifier("panda_$i", "mipmap", appInfo.packageName))
        }
        for (i in 0..29) {
            arrayOf("notbad", "good", "perfect").forEachIndexed { indexStar, s ->
                val id = resources.getIdentifier(s + "_" + (if (i < 10) "00$i" else "0$i"), "mipmap", appInfo.packageName)
                when (indexStar) {
                    0 -> notBadArray.add(id)
                    1 -> goodArray.add(id)
                    2 -> perfectArray.add(id)
                }
            }
        }
    }


    /**
     * 设置animation
     */
    fun setupAnimation(stars: Int) {
        // Handler() binds to the calling thread's looper, so this must run on a thread that has
        // one. Both players share this handler.
        val handler = Handler()
        pandaAnim = FramesSequenceAnimation(pandaAnimationView, pandaArray.toIntArray(), 20, handler)
        // Any stars value outside 1 to 3, including 0, falls back to the not bad sequence.
        currentAnim = when (stars) {
            1 -> FramesSequenceAnimation(evaluateStarAnimationView, notBadArray.toIntArray(), 20, handler)
            2 -> FramesSequenceAnimation(evaluateStarAnimationView, goodArray.toIntArray(), 20, handler)
            3 -> FramesSequenceAnimation(evaluateStarAnimationView, perfectArray.toIntArray(), 20, handler)
            else -> FramesSequenceAnimation(evaluateStarAnimationView, notBadArray.toIntArray(), 20, handler)
        }
        // Only the star player gets a stop listener, so the star sequence alone decides when the
        // overlay finishes.
        currentAnim?.animationStoppedListener = (object : OnAnimationStoppedListener{
            @SuppressLint("CheckResult")
            override fun onAnimationStopped() {
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe({
                            // The callback runs on the main thread before stop(). Errors from the
                            // timer go to the empty handler.
                            finishCallback?.invoke()
                            stop()
                        }, { })
            }
        })
    }

    fun start(){
        // If setupAnimation was not called, both players are null and only the rotation runs.
        pandaAnim?.start()
        currentAnim?.start()
        startRotationAnimation()
    }

    /**
     * 开始旋转动画
     */
    private fun startRotationAnimation() {
        // These offsets centre the bling view on the screen. For example, a 1600 px wide view on a
        // 1080 px screen gives xMove 520 and x -260, so the view overhangs each edge by 260 px.
        val xMove = blingAnimationView.layoutParams.width - screenWidth()
        val yMove = blingAnimationView.layoutParams.height - screenHeight()

        blingAnimationView.x = -xMove / 2f
        blingAnimationView.y = -yMove / 2f

        // Makes one full turn every 4000 ms at constant speed until stop() cancels it. Each call
        // creates a new animator and overwrites the field.
        rotationAnimator = ObjectAnimator.ofFloat(blingAnimationView, "rotation", 0f, 360f)
        rotationAnimator?.duration = 4000
        rotationAnimator?.interpolator = LinearInterpolator()
        rotationAnimator?.repeatCount = ValueAnimator.INFINITE
        rotationAnimator?.repeatMode = ValueAnimator.RESTART
        rotationAnimator?.start()
    }

    fun stop() {
        rotationAnimator?.cancel()
        pandaAnim?.stop()
        currentAnim?.stop()
    }

    /**
     * 添加self到rootWindow
     */
    fun attachToWindow() {
        rootLayout.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * 从rootWindow移除self
     */
    fun removeFromWindow() {
        // Removing the view does not stop the animations; stop() is a separate call.
        rootLayout.removeView(this)
    }

    /**
     * 获取屏幕高度
     */
    fun screenHeight(): Int {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * 获取屏幕宽度
     */
    fun screenWidth(): Int {
        val metrics = DisplayMetrics()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

}
