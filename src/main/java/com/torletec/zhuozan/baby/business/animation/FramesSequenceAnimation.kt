/*
 * Plays drawable frames in an ImageView, decoding each one on a private HandlerThread and posting
 * it to viewHandler for display. Every decode reuses one bitmap sized from the first frame.
 * start() posts a runnable that reschedules itself; once getNext() passes the last frame it calls
 * stop(), which notifies the listener and quits the thread.
 */
package com.torletec.zhuozan.baby.business.animation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.HandlerThread
import android.widget.ImageView
import java.lang.ref.SoftReference

/**
 * 帧动画，手工绘制实现
 * @param imageView 目标ImageView
 * @param mFrames 帧资源序列
 * @param fps 帧率
 */
class FramesSequenceAnimation(imageView: ImageView, private val mFrames: IntArray, fps: Int, val viewHandler: Handler) {
    private val thread = HandlerThread("FramesSequenceAnimation")
    private val handler: Handler
    /**
     * Starts at -1, so the first getNext() returns frame 0, which the constructor already shows.
     */
    private var index = -1
    private val softReferenceImageView: SoftReference<ImageView>
    private val delayMillis: Int
    private var bitmap: Bitmap?
    private val bitmapOptions: BitmapFactory.Options
    var animationStoppedListener: OnAnimationStoppedListener? = null

    init {
        thread.start()
        handler = Handler(thread.looper)
        index = -1
        softReferenceImageView = SoftReference(imageView)
        // Integer division, so fps 25 gives 40 ms; fps must be positive.
        delayMillis = 1000 / fps
        imageView.setImageResource(mFrames[0])
        // The first frame must be a bitmap drawable, and only its width, height and config are
        // kept.
        bitmap = (imageView.drawable as BitmapDrawable).bitmap
        bitmap = Bitmap.createBitmap(bitmap!!.width, bitmap!!.height, bitmap!!.config)
        bitmapOptions = BitmapFactory.Options()
        // Decodes write into this bitmap's memory, so each frame shown is the same object
        // overwritten.
        bitmapOptions.inBitmap = bitmap
        bitmapOptions.inMutable = true
        bitmapOptions.inSampleSize = 1
    }

    @Synchronized
    fun start() {
        handler.post(object : Runnable {
            override fun run() {
                val imageView = softReferenceImageView.get()
                if (imageView == null) {
                    stop()
                    return
                }

                // This is scheduled before decoding, so decode time does not lengthen the
                // interval.
                handler.postDelayed(this, delayMillis.toLong())
                val frameRes = getNext()
                if (bitmap != null) {
                    var bitmap2: Bitmap? = null
                    try {
                        bitmap2 = BitmapFactory.decodeResource(imageView.resources,
                                frameRes, bitmapOptions)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    if (bitmap2 != null)
                        viewHandler.post {
                            imageView.setImageBitmap(bitmap2)
                        }
                    else {
                        // Reuse failed: the view drops the shared bitmap before it is recycled.
                        // Setting bitmap to null sends later ticks to the plain resource path.
                        val oldBitmap = bitmap
                        viewHandler.post {
                            imageView.setImageResource(frameRes)
                            oldBitmap?.recycle()
                        }
                        bitmap = null
                    }
                } else {
                    viewHandler.post {
                        imageView.setImageResource(frameRes)
                    }
                }

            }
        })
    }

    @Synchronized
    fun stop() {
        handler.post {
            // Runs on the animation thread, not through viewHandler.
            animationStoppedListener?.onAnimationStopped()
            thread.quit()
        }
    }

    private fun getNext(): Int {
        index++
        if (index >= mFrames.size) {
            stop()
            index--
        }
        return mFrames[index]
    }
}
