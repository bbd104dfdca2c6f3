/*
 * Shows a list screen for the Action passed in the intent under "action_extra". onCreate titles
 * the toolbar and asks ActionPresenter for the page at the action's api. The presenter answers
 * through the ActionContract.View methods: setActionPage on success, the error methods otherwise.
 * The page's items then become a PageAdapter in the "listVert" style. The presenter is created
 * together with the activity and is told in onDestroy that the screen is gone.
 */
package com.torletec.zhuozan.baby.router

import android.os.Bundle
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.ui.widgets.pagerecyclerview.PageAdapter
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.Action
import com.torletec.zhuozan.framework.base.provider.model.ActionPage
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import kotlinx.android.synthetic.main.activity_action.*
import java.lang.ref.WeakReference

/**
 * A native list of actions (type nativeList): the page the action's api gives, titled with the
 * action's title; a tap runs the entry's action.
 */
class ActionActivity : BaseActivity(), ActionContract.View {

    private val presenter = ActionPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action)
        // A missing or wrongly typed extra gives null; the toolbar title is then null, no request
        // is made and the list stays empty.
        val action = intent.getSerializableExtra("action_extra") as? Action
        dadaToolbar.setMiddleTitle(action?.title)
        dadaToolbar.setNavigationOnClickListener { finish() }
        action?.api?.let { presenter.getActionList(it) }
    }

    override fun setActionPage(actionPage: ActionPage?) {
        actionPage ?: return
        // The adapter reaches the activity only through a WeakReference; null items become an
        // empty list.
        val adapter = PageAdapter(WeakReference(this), actionPage.items.orEmpty(), "listVert")
        // A tap on an entry with a null action does nothing; otherwise the entry's own action is
        // started from this activity.
        adapter.onItemClickCallback = { action ->
            action?.let { ActionHelper().setAction(it).start(this) }
        }
        actionRecyclerView.adapter = adapter
    }

    /**
     * Empty messages are dropped, so a blank toast never appears.
     */
    override fun showErrorMessage(message: String) {
        if (message.isNotEmpty()) ToastHelper.toast(message)
    }

    /**
     * Errors that would need a dialog are ignored on this screen.
     */
    override fun showErrorMessageDialog(error: ApiResponseError) = Unit

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
