/*
 * Shows a full-screen, undimmed dialog with a toolbar and a paged list of actions loaded by type.
 * A ToolbarPopupBuilder holds the settings and callbacks, and create() attaches it. Every later
 * step reads the builder, so it must be set before the view is built. Once the view exists,
 * setupToolbar applies the title and icons, then setupData requests the list. The page arrives
 * through setActionPage, which fills the recycler view and stores the page's action for title
 * clicks.
 */
package com.torletec.zhuozan.baby.ui.toolbarpopup

import android.content.Context
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.router.ActionContract
import com.torletec.zhuozan.baby.router.ActionPresenter
import com.torletec.zhuozan.baby.ui.widgets.DadaToolbar
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.PageAdapter
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.PagesRecyclerView
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.torletec.zhuozan.framework.base.provider.model.ActionPage
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.lang.ref.WeakReference

class ToolbarPopupView: DialogFragment(), ActionContract.View {

    /**
     * Settings read when the view is created and again on refreshData; defaults give a grid
     * layout, empty title and type, and the return icon.
     */
    class ToolbarPopupBuilder {
        var middleText = ""
        var layoutMode = "grid"
        var type = ""
        @DrawableRes var icon = R.mipmap.icon_return
        /**
         * Zero means no title icon, because setupToolbar only uses it when it is above zero.
         */
        @DrawableRes var backIcon = 0
        var titleCallback: ((Action?) -> Unit)? = null
        var itemCallback: ((Action?) -> Unit)? = null
        /**
         * Only false changes anything: visibilitySystemUi then hides the status and navigation
         * bars.
         */
        var systemUiVisibility = true

        fun create(): ToolbarPopupView {
            return ToolbarPopupView().also {
                it.builder = this
            }
        }
    }
    /**
     * Created with this fragment as its view and released in onDestroy.
     */
    private val presenter = ActionPresenter(this)
    /**
     * Action of the last loaded page; it stays null until setActionPage runs and then drives
     * middleTitleClicked and resetToolbar.
     */
    private var action: Action? = null
    var builder: ToolbarPopupBuilder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ToolbarDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_toolbar_popup, container, false)

    /**
     * Window attributes are set before super.onStart shows the dialog; full screen height plus
     * dimAmount 0 leaves the content behind undimmed.
     */
    override fun onStart() {

        dialog?.let {
            val params = it.window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = DisplayUtils.getScreenHeight(context!!)
            params.dimAmount = 0f

            it.window.attributes = params

            visibilitySystemUi(builder?.systemUiVisibility)
        }
        super.onStart()
        // The not-focusable flag from visibilitySystemUi is held only across super.onStart;
        // clearing it afterwards lets the window take focus and input again.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    private fun visibilitySystemUi(systemUiVisibility: Boolean?) {
        // True, or a null builder, leaves the system UI untouched.
        if (systemUiVisibility == false) {
            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            dialog.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)

            view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).apply {
                // In immersive mode the toolbar gets a minimum height of 65 dp.
                minimumHeight = DisplayUtils.dpToPx(this@ToolbarPopupView.context!!, 65f)
            }
        }
    }

    /**
     * Order matters: the toolbar is set first, so a later setActionPage can overwrite its icons
     * through resetToolbar.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        initView()
        setupData()
    }

    private fun setupData() {
        builder?.let {
            presenter.getActionList(it.type)
        }
    }

    private fun setupToolbar() {
       builder?.let {
           // For example, backIcon 0 shows plain text, while any drawable id shows the text with
           // that icon.
           if(it.backIcon > 0){
               view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).setMiddleTitleWithIcon(it.middleText, ContextCompat.getDrawable(this.context!!, it.backIcon))
           }else{
               view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).setMiddleTitle(it.middleText)
           }
           view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).setMiddleTitleClickListener(object: DadaToolbar.MiddleTitleClickListener{
               override fun onClick() {
                   middleTitleClicked(it)
               }
           })
           view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).setNavigationIcon(it.icon)
           view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).setNavigationOnClickListener { dismiss() }
       }
    }

    private fun middleTitleClicked(it: ToolbarPopupBuilder) {
        // With no loaded action the filter empties the stream, so the fallback source calls
        // dismiss; otherwise titleCallback receives the stored action.
        Observable.just(ActionOptional(action))
                .filter { it.isNotEmpty() }
                .switchIfEmpty(ObservableSource<ActionOptional<Action>> { dismiss() })
                .subscribe { action ->
                    it.titleCallback?.invoke(action.get())
                }
    }

    /**
     * commitAllowingStateLoss lets showing after the host saved its state proceed without
     * throwing; no back stack entry is added.
     */
    override fun show(manager: FragmentManager, tag: String) {
        val transaction = manager.beginTransaction()

        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        // Makes dismiss a no-op when the fragment is not added, for example on a second call.
        if (isAdded) {
            super.dismissAllowingStateLoss()
        }
    }

    private fun initView(){}

    override fun showErrorMessage(message: String) {
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun setActionPage(page: ActionPage?) {
        page?.let { actionPage ->
            val weakContext = WeakReference<Context>(activity!!)

            // A page arriving while builder is null throws here.
            val adapter = PageAdapter(weakContext, actionPage.items, builder!!.layoutMode)
            adapter.onItemClickCallback = { action ->
                builder?.let {
                    it.itemCallback?.invoke(action)
                }
                dismiss()
            }
            view!!.findViewById<PagesRecyclerView>(R.id.popupRecyclerView).setAdapter(adapter)

            action = actionPage.action

            resetToolbar()
        }
    }

    private fun resetToolbar() {
        // A page without an action switches to highlight title and close icons; otherwise the
        // toolbar keeps the setupToolbar state.
        if(action == null) {
            view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).setMiddleTitleWithIcon(builder!!.middleText, ContextCompat.getDrawable(context!!, R.mipmap.home_button_select_highlight))
            view!!.findViewById<DadaToolbar>(R.id.dadaToolbar).setNavigationIcon(R.mipmap.home_icon_close_highlight)
        }
    }

    override fun onTokenInvalid() {
        // On successful login the list is requested again with the same type; a failed check
        // leaves the popup as it is.
        LoginChecker().checkLogin(activity!!).subscribe { success ->
            if (success) {
                setupData()
            }
        }
    }

    /**
     * Reapplies the builder's toolbar settings, replacing any resetToolbar icons until the new
     * page arrives.
     */
    fun refreshData() {
        setupToolbar()
        setupData()
    }
}
