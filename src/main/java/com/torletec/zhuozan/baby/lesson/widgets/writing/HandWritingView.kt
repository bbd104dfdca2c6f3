/*
 * Lays a handwriting exercise over the activity's content and walks the child through its
 * checkpoints one at a time, scaling every fractional model coordinate by the screen height.
 * attachToWindow places this view and a mask, then loads the frame image, the checkpoints, the
 * stroke width and the completion image. Touches are swallowed until changeLoopStatusStart. Each
 * step-continue report from the HandPathView lays out the next checkpoint's arrows. When no
 * checkpoint remains, the end time is stamped, the completion image pulses, this view is removed,
 * and a star animation plays before completeCallback fires.
 */
package com.torletec.zhuozan.baby.lesson.widgets.writing

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Path
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.EvaluateAnimationView
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.SoundPoolManager
import com.torletec.zhuozan.baby.lesson.model.CheckPoint
import com.torletec.zhuozan.baby.lesson.model.Container
import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo
import com.torletec.zhuozan.baby.lesson.widgets.CheckPointOptional
import com.torletec.zhuozan.baby.lesson.widgets.FilePathHelper
import com.torletec.zhuozan.baby.lesson.widgets.LessonBaseView
import com.torletec.zhuozan.baby.lesson.widgets.MaskView
import java.io.File

class HandWritingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), LessonBaseView {

	override var seekToCallback: (() -> Unit)? = null

	override var completeCallback: (() -> Unit)? = null

	private var rootLayout: FrameLayout? = null
	private var frameView: AppCompatImageView? = null
	/**
	 * exerciseStartTime is set once, guarded by exerciseStart, and exerciseEndTime is set when the
	 * checkpoints run out; getExerciseTime truncates their difference to whole seconds, e.g. 1000
	 * and 4500 ms give 3.
	 */
	private var exerciseStartTime: Long = 0
	private var exerciseStart: Boolean = false
	private var exerciseEndTime: Long = 0
	private val screenHeight: Int = DisplayUtils.getScreenHeight(context)
	/**
	 * Returned by onInterceptTouchEvent, so children such as the gesture view get no touches until
	 * changeLoopStatusStart clears it.
	 */
	private var needInterceptTouch: Boolean = true
	/**
	 * Added to the root before this view, so it sits underneath; only the star animation's
	 * finishCallback removes it.
	 */
	private val maskView: View = MaskView(context)

	init {
		LayoutInflater.from(context).inflate(R.layout.layout_hand_writing_view, this, true)
	}

	/**
	 * The context must be an AppCompatActivity or the cast throws. The view is a screenHeight
	 * square. With height 1080, positionRate 0.5 and videoX 100, x is 640.
	 */
	private fun positionContainer(container: Container?, videoX: Float) {
		container?.let {
			rootLayout = (context as AppCompatActivity).window.findViewById(android.R.id.content)
			val layoutParams = FrameLayout.LayoutParams(screenHeight, screenHeight)
			x = (screenHeight * it.positionRate).toFloat() + videoX
			// The two -1 values are MATCH_PARENT width and height, so the mask covers the whole
			// content area.
			rootLayout?.addView(maskView, -1, -1)
			rootLayout?.addView(this, layoutParams)
		}
	}

	/**
	 * setFrameView must run before setCheckPointView, because laying out the first checkpoint
	 * hands frameView to the gesture view as its drawing view.
	 */
	override fun attachToWindow(exerciseInfo: ExerciseInfo?, videoX: Float) {
		exerciseInfo?.let {
			positionContainer(it.container, videoX)
			setFrameView(it.path2)
			setCheckPointView(it.checkPoints)
			setGesturePaintStroke(it.stroke)
			setCompleteView(it.path2)
		}
	}

	override fun changeLoopStatusStart() {
		needInterceptTouch = false
		setStartTime()
	}

	private fun setStartTime() {
		// Repeated loop starts keep the first start time.
		if (exerciseStart) return
		exerciseStart = true
		exerciseStartTime = System.currentTimeMillis()
	}

	override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
		return needInterceptTouch
	}

	override fun getExerciseTime(): Int {
		return ((exerciseEndTime - exerciseStartTime) / 1000).toInt()
	}


	/**
	 * The first checkpoint is laid out at once, and later ones are fetched from the same
	 * CheckPointOptional on each step-continue callback. The intersect callback hides the view it
	 * reports.
	 */
	private fun setCheckPointView(checkPoints: List<CheckPoint>?) {
		checkPoints?.let {
			val checkPointOptional = CheckPointOptional(it)
			setNextStepPoint(checkPointOptional.getNextStepPoints())
			findViewById<HandPathView>(R.id.gestureView).setOnStepContinueCallback {
				setNextStepPoint(checkPointOptional.getNextStepPoints())
			}
			findViewById<HandPathView>(R.id.gestureView).setPointIntersectCallback {
				it.visibility = View.GONE
			}
		}
	}

	/**
	 * A null checkpoint means the sequence is exhausted, which ends the exercise.
	 */
	private fun setNextStepPoint(checkPoint: CheckPoint?) {
		checkPoint?.let {
			setCheckPoints(it)
		} ?: let {
			exerciseEndTime = System.currentTimeMillis()
			completeGesture()
		}
	}

	private fun completeGesture() {
		findViewById<HandPathView>(R.id.gestureView).clear()
		showCompleteView()
	}

	private fun showCompleteView() {

		findViewById<AppCompatImageView>(R.id.completeView).bringToFront()
		findViewById<AppCompatImageView>(R.id.completeView).visibility = View.VISIBLE
		findViewById<AppCompatImageView>(R.id.completeView).startAnimation()
	}

	/**
	 * Each point's x, y, width and height are fractions of screenHeight; with screenHeight 1080, x
	 * 0.25 places the arrow at 270 px. The arrow views become the gesture view's targets, and the
	 * path joins their origins in order.
	 */
	private fun setCheckPoints(checkPoint: CheckPoint) {
		findViewById<HandPathView>(R.id.gestureView).bringToFront()
		val path = Path()
		val rectViews = arrayListOf<View>()
		checkPoint.pathPoints?.forEachIndexed { index, pathPoint ->
			val imageView = AppCompatImageView(context)
			imageView.background = ContextCompat.getDrawable(context, R.mipmap.paint_arrow)
			val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(-2, -2)
			layoutParams.height = (pathPoint.height * screenHeight).toInt()
			layoutParams.width = (pathPoint.width * screenHeight).toInt()
			val pointX = (pathPoint.x * screenHeight).toFloat()
			val pointY = (pathPoint.y * screenHeight).toFloat()
			imageView.x = pointX
			imageView.y = pointY
			imageView.rotation = pathPoint.rotation
			findViewById<FrameLayout>(R.id.parentView).addView(imageView, layoutParams)
			//设置绘画路线的起始坐标
			if (index == 0) {
				path.moveTo(pointX, pointY)
			}
			path.lineTo(pointX, pointY)
			rectViews.add(imageView)
		}
		// Raised after the new arrows are added so the guide hand draws above them.
		findViewById<AppCompatImageView>(R.id.guideHand).bringToFront()
		findViewById<HandPathView>(R.id.gestureView).setRectViews(rectViews)
		findViewById<HandPathView>(R.id.gestureView).setPathPainter(GuideHandPainter(findViewById(R.id.guideHand)))
		findViewById<HandPathView>(R.id.gestureView).setPath(path)
		findViewById<HandPathView>(R.id.gestureView).startPathAnimation(0.0f, 1.0f, 1, -1)
		findViewById<HandPathView>(R.id.gestureView).setDrawingView(frameView)
	}

	private fun setGesturePaintStroke(stroke: Double?) {
		stroke?.let {
			// The stroke is a fraction of screenHeight; 0.02 on a 1080 px screen gives 21.6 px.
			findViewById<HandPathView>(R.id.gestureView).setGestureStrokeWidth(it.toFloat() * screenHeight)
		}
	}

	private fun setFrameView(path: com.torletec.zhuozan.baby.lesson.model.Path?) {
		path?.let { p ->
			frameView = AppCompatImageView(context)
			val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(-2, -2)
			layoutParams.height = (p.height * screenHeight).toInt()
			layoutParams.width = (p.width * screenHeight).toInt()
			frameView?.x = (p.x * screenHeight).toFloat()
			frameView?.y = (p.y * screenHeight).toFloat()
			findViewById<FrameLayout>(R.id.parentView).addView(frameView, layoutParams)
			// frameUrl is resolved to a local file through toImageUri.
			frameView?.setImageURI(p.frameUrl.toImageUri())
		}
	}

	private fun setCompleteView(path: com.torletec.zhuozan.baby.lesson.model.Path?) {
		path?.let { p ->
			findViewById<AppCompatImageView>(R.id.completeView).layoutParams.height = (p.height * screenHeight).toInt()
			findViewById<AppCompatImageView>(R.id.completeView).layoutParams.width = (p.width * screenHeight).toInt()
			findViewById<AppCompatImageView>(R.id.completeView).x = (p.x * screenHeight).toFloat()
			findViewById<AppCompatImageView>(R.id.completeView).y = (p.y * screenHeight).toFloat()
			findViewById<AppCompatImageView>(R.id.completeView).setImageURI(p.completeUrl.toImageUri())
		}
	}

	/**
	 * FilePathHelper maps the stored name to a full local path, which is wrapped as a file URI.
	 */
	private fun String?.toImageUri(): Uri? {
		val localPath = FilePathHelper.getFullPath(this)
		return Uri.fromFile(File(localPath))
	}

	/**
	 * Scales the view 1 to 1.1 and back over 500 ms with an overshoot. On end, the exercise view
	 * is removed, but the mask stays until the star animation finishes.
	 */
	private fun View.startAnimation() {
		val animatorSet = AnimatorSet()
		animatorSet.playTogether(ObjectAnimator.ofFloat(this, "scaleY", 1F, 1.1F, 1F),
				ObjectAnimator.ofFloat(this, "scaleX", 1F, 1.1F, 1F)
		)
		animatorSet.interpolator = OvershootInterpolator()
		animatorSet.duration = 500
		animatorSet.addListener(object : Animator.AnimatorListener {
			override fun onAnimationRepeat(animation: Animator?) {

			}

			override fun onAnimationEnd(animation: Animator?) {
				rootLayout?.removeView(this@HandWritingView)
				startStarAnimation()
			}

			override fun onAnimationCancel(animation: Animator?) {

			}

			override fun onAnimationStart(animation: Animator?) {

			}
		})
		animatorSet.start()
	}

	private fun startStarAnimation() {
		SoundPoolManager.loadLocalSound(R.raw.cheer)
		val finishView = EvaluateAnimationView(context)
		with(finishView) {
			attachToWindow()
			setupAnimation(3)
			finishCallback = {
				removeFromWindow()
				completeCallback?.invoke()
				rootLayout?.removeView(maskView)
			}
			// seekToCallback fires as soon as the star animation is set up, while completeCallback
			// and the mask removal wait for finishCallback.
			seekToCallback?.invoke()
			start()
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		// Also runs when the completion animation removes this view from the root.
		findViewById<HandPathView>(R.id.gestureView).clear()
	}

	override fun getScore(): Int {
		// The score is fixed, regardless of exercise time.
		return 100
	}

}
