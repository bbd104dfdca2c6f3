/*
 * Shows a full-screen dialog that cannot be cancelled and that lists IelSyllabus items in a
 * vertical RecyclerView with a close button. newInstance packs the list into the fragment
 * arguments, and onCreate reads it back before rescaling the host activity to a 360 by 640 design.
 * dismiss is routed through dismissAllowingStateLoss, which only proceeds while the fragment is
 * added. The activity's size is reset in both onDismiss and onDestroyView.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.DialogSizeUtils
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.lesson.model.IelSyllabus
import io.reactivex.disposables.CompositeDisposable

class IelSyllabusListDialog : DialogFragment() {

    private val disposable = CompositeDisposable()

    private var syllabusList: ArrayList<IelSyllabus> = arrayListOf()

    companion object {
        // dialog比例
        private const val DESIRE_WIDTH = 360f
        private const val DESIRE_HEIGHT = 640f

        private const val SYLLABUS_LIST_DATA_KEY = "SYLLABUS_LIST_DATA_KEY"

        private val TAG = IelSyllabusListDialog::class.java.simpleName

        fun newInstance(syllabusList: List<IelSyllabus>): IelSyllabusListDialog {
            val dialog = IelSyllabusListDialog()
            val arg = Bundle()
            // Callers must pass an ArrayList, because the cast fails with ClassCastException for
            // any other List implementation.
            arg.putParcelableArrayList(SYLLABUS_LIST_DATA_KEY, syllabusList as ArrayList<IelSyllabus>)
            dialog.arguments = arg
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        arguments?.let {
            syllabusList = it.getParcelableArrayList(SYLLABUS_LIST_DATA_KEY)
        }
        matchScreen()
    }

    // Adapts the activity to the design size along whichever side is the limiting one
    private fun matchScreen() {
        activity?.let {
            if (it.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait example: on 1200x1920, 1200/360 ≈ 3.33 is greater than 1920/640 = 3, so
                // height limits and DESIRE_HEIGHT is used with flag 0. On 1080x1920 both ratios
                // are 3, so the else branch uses DESIRE_WIDTH.
                if (DisplayUtils.getScreenWidth(it) / DESIRE_WIDTH > DisplayUtils.getScreenHeight(it) / DESIRE_HEIGHT) {
                    DialogSizeUtils.adaptDensity(it, DESIRE_HEIGHT, 0)
                } else {
                    DialogSizeUtils.adaptDensity(it, DESIRE_WIDTH, 1)
                }
            } else {
                // Landscape example: on 1920x1080, 1080/640 ≈ 1.69 is less than 1920/360 ≈ 5.33,
                // so DESIRE_HEIGHT is passed with flag 1.
                if (DisplayUtils.getScreenHeight(it) / DESIRE_HEIGHT > DisplayUtils.getScreenWidth(it) / DESIRE_WIDTH) {
                    DialogSizeUtils.adaptDensity(it, DESIRE_WIDTH, 0)
                } else {
                    DialogSizeUtils.adaptDensity(it, DESIRE_HEIGHT, 1)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 屏蔽外部点击
        isCancelable = false
        // A transparent window background lets the inflated layout supply the visible frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_iel_syllabus_list, container, false)
    }

    override fun onViewCreated(view: View, save: Bundle?) {
        super.onViewCreated(view, save)
        dialog.window.attributes.windowAnimations = R.style.dialogWindowAnim
        setupView()
    }

    private fun setupView() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // view is non-null here because setupView is only called from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.syllabusListView).layoutManager = linearLayoutManager

        view!!.findViewById<RecyclerView>(R.id.syllabusListView).adapter =
                SyllabusAdapter(syllabusList)

        view!!.findViewById<AppCompatImageButton>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        // Dismissing after onSaveInstanceState would otherwise throw IllegalStateException.
        dismissAllowingStateLoss()
    }

    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
        activity?.let {
            DialogSizeUtils.resetDialogSize(it)
        }
    }

    override fun dismissAllowingStateLoss() {
        // Calls made once the fragment is detached do nothing.
        if(isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The reset repeats here so the activity's scaled size is undone whichever teardown
        // callback runs.
        activity?.let {
            DialogSizeUtils.resetDialogSize(it)
        }
        disposable.dispose()
    }
}
