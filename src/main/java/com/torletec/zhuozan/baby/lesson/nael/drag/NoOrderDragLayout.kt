/*
 * Runs a drag step where each option may be dropped onto any slot with an equal value, in any
 * order. The base layout calls the ViewDragEvent hooks registered in init. A capture plays a
 * click, and each successful drop removes its slot and option from the shared lists. Once no slot
 * remains, the leftover options are removed and the next-step callback fires. A first-time guide
 * is shown on attach, and timeout starts a repeating option flash that stopTimeoutAnimation
 * cancels.
 */
package com.torletec.zhuozan.baby.lesson.nael.drag

import android.content.Context
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.torletec.zhuozan.framework.base.provider.storage.PropertyPreference
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 选项随时间闪烁、可不按顺序拖到合法位置的拖拽布局
 */
class NoOrderDragLayout(context: Context) : ViewDragLayout(context),
        ViewDragLayout.ViewDragEvent {
    private var slotViews: ArrayList<DragItemView>? = null
    private var optionViews: ArrayList<DragItemView> = arrayListOf()

    var disposable: Disposable? = null

    init {
        // Registering itself routes the base layout's drag callbacks to the overrides below.
        dragEvent = this
    }

    override fun tryObtainTargetRegionView(child: View): View? {
        val childDrag = child as DragItemView
        // A slot matches only with an equal value and a true intoTargetRegion; the labelled return
        // exits with the first match, otherwise let turns the loop's result into null.
        return slotViews?.forEach {
            if (childDrag.value == it.value && intoTargetRegion(it as View)) {
                return@tryObtainTargetRegionView it as View
            }
        }.let { null }
    }

    override fun addSlotViews(slotViews: ArrayList<DragItemView>) {
        super.addSlotViews(slotViews)
        this.slotViews = slotViews
    }

    override fun addOptionViews(optionViews: ArrayList<DragItemView>) {
        super.addOptionViews(optionViews)
        this.optionViews = optionViews
    }

    override fun timeout() {
        if (optionViews.count() == 0)
            return

        // 每隔 (选项数 + 1) 秒让选项依次闪烁一轮
        disposable = Observable.interval((optionViews.count() + 1).toLong(), TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    illuminateOptions()
                }
    }

    private fun illuminateOptions() {
        for (index in 0 until optionViews.count()) {
            val it = optionViews[index]
            // The argument rises by 1000 per index, e.g. 0, 1000, 2000 for three options, while
            // the period is 4 seconds.
            it.setIlluminateSelect(index * 1000)
        }
    }

    override fun stopTimeoutAnimation() {
        disposable?.dispose()
        for (it in optionViews) {
            it.animationCancel()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (PropertyPreference(context).getHasShownDragGuide()) return
        slotViews?.firstOrNull()?.let { slot ->
            optionViews.firstOrNull { it.value == slot.value }
                    ?.let {
                        with(guideView) {
                            attach(this@NoOrderDragLayout)
                            showGuide(it, slot)
                        }
                    }
        }
    }

    override fun onViewCaptured(capturedChild: View) {
        SoundPlayer.play(R.raw.nael_common_click)
        guideView.detach(this)
    }

    override fun onDragSuccess(slotView: View, optionView: View) {
        guideView.detach(this)
        SoundPlayer.play(R.raw.nael_common_correct)
        // After any successful drop, later attaches skip the guide.
        PropertyPreference(context).setHasShownDragGuide(true)
        slotView.visibility = View.INVISIBLE
        // Removing the filled slot stops it from matching again and shrinks the list that
        // completeStepIfEmpty checks.
        slotViews?.remove<View>(slotView)
        optionViews.remove<View>(optionView)
        optionView.tag = ""
        requestLayoutChildren(slotView, optionView)
        completeStepIfEmpty()
    }

    override fun onDragFailure() {
        // The error sound plays once for each slot that intoTargetRegion reports, so it may play
        // several times or not at all.
        slotViews?.forEach {
            if (intoTargetRegion(it as View)) {
                SoundPlayer.play(R.raw.nael_common_error)
            }
        }
    }

    private fun removeOptionViews() {
        optionViews.forEach {
            removeView(it as View)
        }
        // The list is cleared after the loop, because forEach must not see the list change while
        // it iterates.
        optionViews.clear()
    }

    private fun completeStepIfEmpty() {
        // A null slot list never counts as empty.
        if (slotViews?.isEmpty() == true) {
            removeOptionViews()
            nextStepCallback?.invoke(errorTime)
        }
    }
}
