/*
 * Shows how many friends the user invited, their coin count and the friend list, all from one
 * summary request. onCreate wires the RecyclerView to the shared list and then calls
 * getInvitedGeneral. That method fetches the summary on the io scheduler and, on code 0 with data,
 * stores it and picks a state object. The state decides which layout is visible, fills the
 * counters and, in NormalState, appends the friends and refreshes the adapter. The invite button
 * delegates to the current state, and only EmptyState acts on it.
 */
package com.torletec.zhuozan.baby.mine.activity

import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.DialogSizeUtils
import com.torletec.zhuozan.baby.mine.model.FriendInvited
import com.torletec.zhuozan.baby.mine.model.InvitedGeneral
import com.torletec.zhuozan.baby.mine.model.api.MineApiService
import com.torletec.zhuozan.baby.navigation.navigateToH5
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

@Route(path = "/page/mine/friendList")
class InvitedListActivity : BaseActivity() {

    /**
     * Set only after a successful summary response, so the invite click checks isInitialized and
     * ignores taps made before that.
     */
    private lateinit var currentState: FriendListState

    private val disposable = CompositeDisposable()
    /**
     * The adapter receives this same instance, so rows are added by mutating it in place and then
     * notifying the adapter.
     */
    private val list = arrayListOf<FriendInvited>()
    /**
     * Stays null until the request returns data, and both state classes read it through a null
     * check.
     */
    private var invitedGeneral: InvitedGeneral? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DialogSizeUtils.adaptDensity(this, 640f, 1)
        setContentView(R.layout.activity_invited_list)
        StatusBarHelper.setTranslucent(this, true)
        findViewById<LinearLayout>(R.id.parentView).setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0)
        setupView()
        // Runs after setupView so the adapter already exists when a state later calls
        // notifyDataSetChanged on it.
        getInvitedGeneral()
    }

    private fun getInvitedGeneral() {
        MineApiService.getInvitedGeneral().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            when (it.code) {
                -10 -> RemoteAuthManager.onTokenExpired()
                -1 -> {
                }
                0 -> {
                    it.data?.let {
                        invitedGeneral = it
                        // The state depends only on the invited count: 0 gives EmptyState, while 3
                        // or any other nonzero value gives NormalState.
                        currentState = when (it.invitedNum()) {
                            0 -> EmptyState()
                            else -> NormalState()
                        }
                        // getInvitedGeneral is called only from onCreate, so the friends are
                        // appended to the list once per activity instance.
                        currentState.changeViewState()
                    }
                }
                else -> {
                }
            }

        }, InvitedListErrorConsumer()).apply {
            // Registered so onDestroy can cancel the request if the screen closes before it
            // returns.
            disposable.add(this)
        }
    }

    private fun setupView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = FriendListAdapter(this, list)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, LinearLayout.VERTICAL))
        findViewById<AppCompatImageView>(R.id.returnButton).setOnClickListener {
            finish()
        }
        findViewById<AppCompatButton>(R.id.inviteButton).setOnClickListener {
            if (::currentState.isInitialized) currentState.onInviteClick()
        }
    }

    override fun onResume() {
        super.onResume()
        StatusBarHelper.setLightStatusBar(this, true)
    }

    override fun onPause() {
        super.onPause()
        StatusBarHelper.setLightStatusBar(this, false)
    }

    override fun onDestroy() {
        // Disposes the summary request before super.onDestroy so no response reaches views of a
        // finished activity.
        disposable.clear()
        super.onDestroy()
    }

    inner class NormalState : FriendListState {

        override fun onInviteClick() {

        }

        /**
         * Shows the list and hides the empty layout, then fills the counters and appends the
         * friends from the stored summary.
         */
        override fun changeViewState() {
            findViewById<LinearLayout>(R.id.listLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE
            invitedGeneral?.let {
                findViewById<AppCompatTextView>(R.id.invitedNumView).text = it.invitedNum().toString()
                findViewById<AppCompatTextView>(R.id.daCoinNumber).text = it.daCoinNum().toString()
                list.addAll(it.friends())
                // The non-null assertion holds because setupView sets the adapter before any state
                // is created, and a full refresh covers the bulk append.
                findViewById<RecyclerView>(R.id.recyclerView).adapter!!.notifyDataSetChanged()
            }
        }

    }

    /**
     * Used when nobody has been invited yet; it shows the empty layout and turns the invite button
     * into a share action.
     */
    inner class EmptyState : FriendListState {


        override fun onInviteClick() {
            invitedGeneral?.let {
                // Passes the summary's share URL and two label strings to navigateToH5; it does
                // nothing while the summary is still null.
                this@InvitedListActivity.navigateToH5(it.shareUrl(), "邀请好友", "邀请好友")
            }
        }

        override fun changeViewState() {
            // Mirrors NormalState but leaves the list untouched, so the counters show their
            // values, including a zero invite count.
            findViewById<LinearLayout>(R.id.listLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
            invitedGeneral?.let {
                findViewById<AppCompatTextView>(R.id.invitedNumView).text = it.invitedNum().toString()
                findViewById<AppCompatTextView>(R.id.daCoinNumber).text = it.daCoinNum().toString()
            }
        }

    }
}
