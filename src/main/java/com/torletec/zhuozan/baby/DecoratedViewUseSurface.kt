/*
 * A SurfaceView that shows a content view by drawing it over and over on its own HandlerThread.
 * The content view is either inflated from a layout attribute on that thread or passed in
 * directly. On the UI thread, measure and layout size this view to match the content view. Drawing
 * happens in a runnable that reposts itself, started once the surface exists, and both sides lock
 * on the content view. attachToWindow adds the view to the activity's content frame, while attach
 * and detach walk the content tree to call attach or detach on each ISurfaceView.
 */
package com.torletec.zhuozan.baby

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch

// View放在单独的线程中运行并绘制到SurfaceView中
class DecoratedViewUseSurface : SurfaceView, SurfaceHolder.Callback {

    private lateinit var contentView: View
    private var canvas: Canvas? = null
    private var drawSurfaceView: DrawSurfaceView? = null
    private val rootLayout: FrameLayout
    private val thread: HandlerThread
    val handlerSurface: Handler
    private lateinit var surfaceHolder: SurfaceHolder
    /**
     * Lets the constructor block until the worker thread has finished inflating, so contentView is
     * set before measure or attach uses it.
     */
    private val latch = CountDownLatch(1)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.surfaceHolder = holder
        this.setKeepScreenOn(true)
        // Putting the surface on top with a translucent format makes pixels that are cleared each
        // frame show the views underneath.
        this.setZOrderOnTop(true)
        Log.d(TAG, "init")
        this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT)
        this.surfaceHolder.addCallback(this)
        isFocusable = true
        isFocusableInTouchMode = true
        this.keepScreenOn = true
        thread = HandlerThread(TAG)
        thread.start()
        handlerSurface = Handler(thread.looper)

        // The cast throws ClassCastException unless the context is an Activity.
        val activity = context as Activity
        rootLayout = activity.window.findViewById(android.R.id.content)

        // 加载View
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.DecoratedViewUseSurface
        )
        // Int.MIN_VALUE marks an absent attribute; in that case nothing is inflated here.
        val id = typedArray.getResourceId(0, Int.MIN_VALUE)
        typedArray.recycle()
        if (id != Int.MIN_VALUE) {
            // Inflation runs on the drawing thread while the constructor waits on the latch.
            handlerSurface.post {
                contentView = LayoutInflater.from(context).inflate(id, null)
                latch.countDown()
            }
            latch.await()
        }

    }

    constructor(context: Context, view: View) : super(context) {
        this.surfaceHolder = holder
        this.setKeepScreenOn(true)
        this.setZOrderOnTop(true)
        Log.d(TAG, "init")
        this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT)
        this.surfaceHolder.addCallback(this)
        isFocusable = true
        isFocusableInTouchMode = true
        this.keepScreenOn = true
        thread = HandlerThread(TAG)
        thread.start()
        handlerSurface = Handler(thread.looper)

        val activity = context as Activity
        rootLayout = activity.window.findViewById(android.R.id.content)
        this.contentView = view
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Log.d(TAG, "surfaceChanged")

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceDestroyed")
        // Clearing drawIng on the worker thread lets the current frame finish, and then the
        // runnable stops reposting itself.
        handlerSurface.post {
            drawSurfaceView?.drawIng = false
        }


    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Log.d(TAG, "surfaceCreated")
        // The runnable is created on the worker thread and posted as its first frame, which starts
        // the draw loop.
        handlerSurface.post {
            drawSurfaceView = DrawSurfaceView()
            handlerSurface.post(drawSurfaceView!!)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.i(TAG, "onMeasure")
        // Measure, layout and draw hold the content view's lock: the drawing thread draws it.
        synchronized(contentView) { contentView.measure(widthMeasureSpec, heightMeasureSpec) }
        Log.i(
            TAG,
            "onMeasure:" + contentView.measuredWidth.toString() + ";height:" + contentView.measuredHeight
        )
        // 也要设置自身的值
        setMeasuredDimension(contentView.measuredWidth, contentView.measuredHeight)
    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        super.layout(l, t, r, b)
        synchronized(contentView) { contentView.layout(l, t, r, b) }//??? 如何保存以及如何恢复内容
        Log.i(TAG, "layout")
    }

    fun attachToWindow() {
        // -1 for both width and height is MATCH_PARENT, so the view covers the whole content
        // frame.
        rootLayout.addView(this, FrameLayout.LayoutParams(-1, -1))
        Log.i(TAG, "addView")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToSurface(contentView)
    }

    private fun attachToSurface(view: View) {
        travelViewGroup(view) {
            it.attach()
        }
    }

    fun removeFromWindow() {
        stop()
        rootLayout.removeView(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachedFromSurface(contentView)
        // The drawing thread ends with the view, also when its screen goes without
        // removeFromWindow.
        stop()
    }

    private fun detachedFromSurface(view: View) {
        travelViewGroup(view) {
            it.detach()
        }
    }

    /**
     * Iterative depth-first walk that uses the deque as a stack. Children are pushed in reverse,
     * so child 0 is visited first. The walk does not descend into an ISurfaceView's own children.
     */
    private fun travelViewGroup(view: View, task: (p: ISurfaceView) -> Unit) {
        // 遍历该View树,对所有的ISurfaceView执行task
        val deque = ArrayDeque<View>()
        deque.addLast(view)
        while (deque.isNotEmpty()) {
            val curView = deque.last!!
            deque.pollLast()
            if (curView is ISurfaceView) {
                task(curView)
            } else if (curView is ViewGroup) {
                for (i in curView.childCount - 1 downTo 0) {
                    val child = curView.getChildAt(i)
                    deque.addLast(child)
                }
            }
        }
    }

    private fun stop() {
        // quit discards queued messages, including the next frame post, and ends the looper.
        thread.quit()
    }

    fun update(runnable: Runnable) {
        // Work posted here runs on the drawing thread between frames, in posting order.
        handlerSurface.post(runnable)
    }

    inner class DrawSurfaceView() : Runnable {
        var drawIng = true
        override fun run() {
            try {
                // lockCanvas can return null; then no frame is drawn or posted, but the loop still
                // reposts while drawIng is true.
                canvas = surfaceHolder.lockCanvas()
                canvas?.apply {
                    // Clearing to transparent erases the previous frame before the content is
                    // drawn again.
                    drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    synchronized(contentView) { contentView.draw(this) }
                }

            } finally {
                canvas?.apply {
                    surfaceHolder.unlockCanvasAndPost(this)
                    canvas = null
                }
                // Reposting in finally keeps frames coming even if drawing throws, at whatever
                // rate the queue allows.
                if (drawIng) {
                    handlerSurface.post(this)
                }
            }
        }
    }

    companion object {
        private const val TAG = "DecoratedViewUseSurface"
    }
}
