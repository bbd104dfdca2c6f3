/*
 * Builds, configures and shows dialog fragments on an activity's support fragment manager, holding
 * no state between calls. Most methods fill an InterruptDialog or a CommonDialog.Builder with text
 * from CommonHelper.context resources or literal strings, then attach a click callback that
 * dismisses the dialog and forwards the result to the caller. The remaining methods create
 * dedicated dialog classes through their newInstance factories. Several methods skip showing when
 * a fragment with the same tag already exists, either inline or through
 * showDialogFragmentWithCheck.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.graphics.Bitmap
import android.graphics.RectF
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.model.GrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelLevel
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.PearsonGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.framework.base.helper.CommonHelper

object DialogHelper {

    /**
     * 创建加载框
     */
    fun loadProgressDialog(loadingText: String = "", cancelable: Boolean = true): LoadDialogFragment {
        // Only creates the fragment; the caller must show and dismiss it. The defaults give an
        // empty loading text and a dialog that can be cancelled.
        return LoadDialogFragment.newInstance(loadingText, cancelable)
    }

    /**
     * 显示中断课程dialog
     */
    fun showLessonExitDialog(activity: FragmentActivity, callBack: ((Boolean) -> Unit)?) {
        val dialog = InterruptDialog()
        // A dismissal reports true to callBack, while a button click forwards whatever Boolean the
        // dialog passes to its click callback.
        dialog.dismissCallback = {
            callBack?.invoke(true)
        }
        dialog
            .description(CommonHelper.context.getString(R.string.description_interrupt_lesson))
            .setCancelText(CommonHelper.context.getString(R.string.lesson_cancel))
            .setConfirmText(CommonHelper.context.getString(R.string.lesson_continue))
            .setClickCallback {
                // Dismissal is requested before callBack runs, so the caller's code executes while
                // the dialog is already closing.
                dialog.dismiss()
                callBack?.invoke(it)
            }
            .show(activity.supportFragmentManager)
    }

    /**
     * 显示继续课程dialog
     */
    fun showLessonContinueDialog(activity: FragmentActivity, callBack: ((Boolean) -> Unit)?) {
        val dialog = InterruptDialog()
        // Unlike the exit dialog, a dismissal here reports false to callBack.
        dialog.dismissCallback = {
            callBack?.invoke(false)
        }
        dialog
            .description(CommonHelper.context.getString(R.string.description_continue_lesson))
            .setCancelText(CommonHelper.context.getString(R.string.lesson_restart))
            .setConfirmText(CommonHelper.context.getString(R.string.lesson_continue_pre))
            .title(CommonHelper.context.getString(R.string.lesson_come_back))
            .setClickCallback {
                dialog.dismiss()
                callBack?.invoke(it)
            }
            .show(activity.supportFragmentManager)
    }

    /**
     * 显示是否报名框
     */
    fun showEnrollDialog(
            activity: FragmentActivity,
            title: String,
            desc: String,
            btnDesc: String,
            event: (Boolean) -> Unit
    ) {
        // The click callback always passes true, so event never receives false from this dialog.
        val dialog = CommonDialog.Builder()
                .setIcon(R.mipmap.image_update_progress)
                .setTitle(title)
                .setDesc(desc)
                .setBtnText(btnDesc)
                .setClickCallback {
                    it.dismiss()
                    event(true)
                }
                .build()

        // No tag lookup is done, so repeated calls can stack several dialogs under the tag
        // "enrollDialog".
        dialog.show(activity.supportFragmentManager, "enrollDialog")
    }

    /**
     * 显示课时锁定dialog
     */
    fun showLessonLockedDialog(
            activity: FragmentActivity,
            title: String,
            description: String,
            btnDesc: String,
            finishCallback: () -> Unit
    ) {
        // With the cancel button hidden and outside touches disabled, the confirm button is the
        // only button left that reaches finishCallback, which takes no argument.
        val dialog = InterruptDialog()
        dialog.description(description)
                .setCancelVisibility(false)
                .title(title)
                .setConfirmText(btnDesc)
                .setCanceledOnTouchOutside(false)
                .setClickCallback {
                    dialog.dismiss()
                    finishCallback()
                }.show(activity.supportFragmentManager)
    }

    /**
     * 显示网络流量提醒dialog
     */
    fun showNetworkTrafficDialog(
            activity: FragmentActivity, landScape: Boolean = false, callBack: (() -> Unit)? = null
    ) {
        // landScape decides which button shows: true makes the cancel button visible and hides
        // confirm, and the default false does the reverse.
        val dialog = CommonDialog.Builder()
                .setCancelVisible(landScape)
                .setConfirmVisible(!landScape)
                .setIcon(R.mipmap.image_update_progress)
                .setShowClose(true)
                .setTitle("流量提醒")
                .setTitleColor(R.color.main_green)
                .setDesc(
                        CommonHelper.context.resources.getString(R.string.home_network_alert_message)
                )
                .setSubDesc("")
                .setShowDivider(true)
                .setCancelable(true)
                .setBtnText(
                        CommonHelper.context.resources.getString(R.string.home_network_positive_button)
                )
                .setClickCallback {
                    // Unlike the InterruptDialog helpers, this one runs the caller's callback
                    // before dismissing.
                    callBack?.invoke()
                    it.dismiss()
                }
                .build()
        dialog.show(activity.supportFragmentManager, "networkTraffic")
    }

    /**
     * 显示网络流量提醒dialog
     */
    fun showNetworkTrafficDialog(
            activity: FragmentActivity, btnTextId: Int, descId: Int, callBack: (() -> Unit)? = null
    ) {
        // Uses the same layout as the landscape case of the other overload, with cancel visible
        // and confirm hidden. Both ids are resolved with getString, so each must name an existing
        // string resource. Both overloads share the tag "networkTraffic".
        val dialog = CommonDialog.Builder()
                .setCancelVisible(true)
                .setConfirmVisible(false)
                .setIcon(R.mipmap.image_update_progress)
                .setShowClose(true)
                .setTitle("流量提醒")
                .setTitleColor(R.color.main_green)
                .setDesc(CommonHelper.context.getString(descId))
                .setSubDesc("")
                .setShowDivider(true)
                .setCancelable(true)
                .setBtnText(CommonHelper.context.getString(btnTextId))
                .setClickCallback {
                    callBack?.invoke()
                    it.dismiss()
                }
                .build()
        dialog.show(activity.supportFragmentManager, "networkTraffic")
    }

    /**
     * 显示成长日记dialog
     */
    fun showGrowthDiaryDialog(activity: FragmentActivity, data: GrowthDiary, onShare: (() -> Unit)?) {
        // The share listener is attached before show, so it is in place when the dialog appears.
        // No duplicate check is done.
        val dialog = GrowthDiaryDialog.newInstance(data)
        dialog.setShareListener(onShare)
        dialog.show(activity.supportFragmentManager, "GrowthDiaryDialog")
    }

    /**
     * 皮尔逊成长日记dialog
     */
    fun showPearsonGrowthDiaryDialog(
            activity: FragmentActivity, data: PearsonGrowthDiary, onClockIn: (() -> Unit)?
    ) {
        val dialog = PearsonGrowthDiaryDialog.newInstance(data)
        dialog.onClockInCallback = onClockIn
        // Shown under the tag "LessonShareDialog", not its class name, so any tag lookup for this
        // dialog must use that string.
        dialog.show(activity.supportFragmentManager, "LessonShareDialog")
    }

    /**
     * 金币动画dialog
     */
    fun showGotCoinDialog(
            activity: FragmentActivity,
            coinGot: Int,
            coinNum: Int,
            showTreasureChest: Boolean,
            boxRectF: RectF? = null,
            isIel: Boolean = false,
            onCompleteCallBack: (() -> Unit)?
    ) {
        // boxRectF defaults to null and isIel to false. Both are passed unchanged to the dialog
        // factory with the two coin counts.
        val dialog = CoinAnimDialog.newInstance(coinGot, coinNum, showTreasureChest, boxRectF, isIel)
        dialog.completeCallBack = onCompleteCallBack

        // The completion callback is set before show, so it is in place before the animation can
        // finish.
        dialog.show(activity.supportFragmentManager, "GotCoinAnimDialog")
    }

    /**
     * 删除论坛帖子
     */
    fun showPostDeleteDialog(activity: FragmentActivity, callBack: (() -> Unit)? = null) {
        val dialog = InterruptDialog()
        // The button text is reversed from the setter names: the confirm button reads cancel and
        // the cancel button reads delete post.
        dialog
                .description("删除帖子后，帖子内的所有回复都会被删除。")
                .setCancelVisibility(true)
                .hideSystemUi(false)
                .title("提示")
                .setConfirmText("取消")
                .setCancelText("删除帖子")
                .setClickCallback {
                    // callBack runs only when the click reports false. The dialog is dismissed on
                    // every click.
                    if (!it) callBack?.invoke()
                    dialog.dismiss()
                }
                .show(activity.supportFragmentManager)
    }

    /**
     * 汇报dialog
     */
    fun showLearningReportDialog(
            activity: FragmentActivity, learningReportData: LearningReportRespData
    ) {
        // The factory lambda runs only if no fragment is tagged "LearningReportDialog", so a
        // second call while one is present builds nothing.
        showDialogFragmentWithCheck(activity, "LearningReportDialog") {
            LearningReportDialog.newInstance(
                    learningReportData)
        }
    }

    /**
     * Nael日记dialog
     */
    fun showNaelGrowthDiaryDialog(activity: FragmentActivity, growthDiary: IelGrowthDiary?) {
        // Same duplicate guard as showDialogFragmentWithCheck, written inline. A null growthDiary
        // is passed through to the factory.
        if (activity.supportFragmentManager.findFragmentByTag("NaelGrowthDiary") != null) {
            return
        }

        val dialog = NaelGrowthDiaryDialog.newInstance(growthDiary)
        dialog.show(activity.supportFragmentManager, "NaelGrowthDiary")
    }

    /**
     * 展示购买弹窗dialog
     */
    fun showPurchaseDialog(
            activity: FragmentActivity,
            resultCode: Int,
            title: String,
            btnText: String,
            desc: String,
            callBack: (() -> Unit)? = null
    ) {
        // A resultCode of 0 selects the success image, and any other value, such as 1 or -1,
        // selects the end image.
        val dialog = CommonDialog.Builder()
                .setCancelVisible(false)
                .setConfirmVisible(true)
                .setIcon(
                        if (resultCode == 0) R.mipmap.pearson_success_image else R.mipmap.pearson_end_image
                )
                .setShowClose(true)
                .setTitle(title)
                .setTitleColor(R.color.main_green)
                .setDesc(desc)
                .setSubDesc("")
                .setShowDivider(false)
                .setCancelable(true)
                .setBtnText(btnText)
                .setClickCallback {
                    callBack?.invoke()
                    it.dismiss()
                }
                .build()
        // Uses the tag "purchaseDialog", the same tag showIelPurchaseDialog uses.
        dialog.show(activity.supportFragmentManager, "purchaseDialog")
    }

    /**
     * 皮尔逊汇报dialog
     */
    fun showPearsonLearningReportDialog(
            activity: FragmentActivity, learningReportData: LearningReportRespData
    ) {
        showDialogFragmentWithCheck(activity, "PearsonLearningReportDialog") {
            PearsonLearningReportDialog.newInstance(
                    learningReportData)
        }
    }

    /**
     * 展示dialogFragment，同tag已存在时不创建
     */
    private fun showDialogFragmentWithCheck(
            activity: FragmentActivity, tag: String, dialog: () -> DialogFragment
    ) {
        // If a fragment with this tag is found, the method returns before calling the dialog
        // lambda, so no fragment instance is created at all.
        if (activity.supportFragmentManager.findFragmentByTag(tag) != null) {
            return
        }

        // The lambda is invoked only here, after the check, and its result is shown under the same
        // tag that was looked up.
        dialog().show(activity.supportFragmentManager, tag)
    }

    /**
     * 展示Nael等级列表dialog
     */
    fun showIelLevelListDialog(activity: FragmentActivity, levelList: List<IelLevel>) {
        showDialogFragmentWithCheck(activity, "IelLevelListDialog") {
            IelLevelListDialog.newInstance(levelList)
        }
    }

    /**
     * 展示Nael教程列表dialog
     */
    fun showIelSyllabusListDialog(activity: FragmentActivity) {
        showDialogFragmentWithCheck(activity, "IelSyllabusList") {
            // IelUnitDataProvider.syllabusList is read when the lambda runs, so the dialog
            // receives the list as it stands at that moment.
            IelSyllabusListDialog.newInstance(IelUnitDataProvider.syllabusList)
        }
    }

    /**
     * 点读页退出dialog
     */
    fun showPickBooksExitDialog(activity: FragmentActivity, callBack: ((Boolean) -> Unit)?) {
        // Strings come from the activity rather than CommonHelper.context, and system UI hiding is
        // turned off for this dialog.
        val dialog = InterruptDialog()
        dialog
            .description(activity.getString(R.string.pick_books_dialog_desc))
            .setCancelText(activity.getString(R.string.common_cancel))
            .hideSystemUi(false)
            .setConfirmText(activity.getString(R.string.confirm))
            .setClickCallback {
                dialog.dismiss()
                // Follows the same order as the lesson dialogs: dismiss first, then forward the
                // click's Boolean.
                callBack?.invoke(it)
            }
            .show(activity.supportFragmentManager)
    }

    /**
     * Returns the shown fragment so the caller can keep a reference to it. No duplicate check is
     * done.
     */
    fun showMessageGotCoinDialog(activity: FragmentActivity, gotCoinNum: Int): DialogFragment {
        val dialog = MessageGotCoinDialog.newInstance(gotCoinNum)
        dialog.show(activity.supportFragmentManager, "MessageGotCoinDialog")
        return dialog
    }

    fun showIelPurchaseDialog(
            activity: FragmentActivity,
            resultCode: Int,
            title: String,
            btnText: String,
            desc: String,
            callBack: (() -> Unit)? = null
    ) {
        // Same setup as showPurchaseDialog, except no icon is set.
        val dialog = CommonDialog.Builder()
                .setCancelVisible(false)
                .setConfirmVisible(true)
                .setShowClose(true)
                .setTitle(title)
                .setTitleColor(R.color.main_green)
                .setDesc(desc)
                .setSubDesc("")
                .setShowDivider(false)
                .setCancelable(true)
                .setBtnText(btnText)
                .setClickCallback {
                    callBack?.invoke()
                    it.dismiss()
                }
                .build()
        dialog.show(activity.supportFragmentManager, "purchaseDialog")
    }

    /**
     * 意见反馈截图dialog
     */
    fun showFeedbackDialog(activity: FragmentActivity, bitmap: Bitmap, callBack: (() -> Unit)?) {
        // Guarded by tag, so a second call with a new bitmap is ignored while a "FeedbackDialog"
        // fragment exists.
        if (activity.supportFragmentManager.findFragmentByTag("FeedbackDialog") == null) {
            val dialog = FeedbackDialog.newInstance(bitmap)
            dialog.show(activity.supportFragmentManager, "FeedbackDialog")
            // The click callback and autoDismiss are applied after show, on the fragment instance
            // that show just committed.
            dialog.setClickCallback(callBack)
            dialog.autoDismiss()
        }
    }
}
