/*
 * Shows the task tab. When logged out it offers a login entry. When logged in it asks the
 * presenter for the mission data and draws the coin balance, the rewards and the jobs as rows,
 * each with one action button. A refresh runs on view creation, pull-to-refresh, a login from the
 * entry, the login/logout event, becoming visible and after a job reward. Taking coins goes
 * through the presenter. Its success callbacks raise the local balance, show the coin dialog and
 * reload the data when the dialog calls back.
 */
package com.torletec.zhuozan.baby.mission

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torletec.zhuozan.baby.BaseFragment
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.mission.model.Mission
import com.torletec.zhuozan.baby.mission.model.MissionItem
import com.torletec.zhuozan.baby.router.DadaRouterHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.widget.statusbar.StatusBarHelper
import kotlinx.android.synthetic.main.fragment_mission.*

/**
 * 任务：Da币余额、奖励和每日任务；去完成、领取奖励
 */
class MissionFragment : BaseFragment(), MissionContract.View {

    private val presenter: MissionContract.Presenter = MissionPresenter(this)

    // The last balance shown, kept so that coins just taken can be added to it before the reload.
    private var coinNum = 0

    // Missing user info counts as logged out.
    private fun isLogin() = AccountManagerImpl.getAccountUserInfo()?.isLogin ?: false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_mission, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setPadding(0, StatusBarHelper.getStatusBarHeight(context), 0, 0)
        swipeView.setOnRefreshListener { refresh() }
        loginView.setOnClickListener {
            // Refreshes only when the login check reports true.
            LoginChecker().checkLogin(attachedActivity).subscribe { if (it) refresh() }
        }
        DadaEventHelper.observe(this, "user_in_out_login") { refresh() }
        refresh()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            TrackHelper.sendGaScreenView("导航栏：任务")
            // Visibility can change before the view exists. refresh needs the views, so in that
            // case the refresh from onViewCreated covers it.
            if (view != null) refresh()
        }
    }

    /**
     * Logged out shows the login entry; logged in asks for the tasks.
     */
    private fun refresh() {
        loginView.visibility = if (isLogin()) View.GONE else View.VISIBLE
        missionLayout.visibility = if (isLogin()) View.VISIBLE else View.GONE
        if (isLogin()) {
            presenter.reqMissionData()
        } else {
            // There is nothing to load while logged out, so any pull-to-refresh spinner is stopped
            // here.
            stopRefreshing()
        }
    }

    override fun showMission(mission: Mission) {
        // A missing balance shows as 0.
        coinNum = mission.coinNum ?: 0
        coinTextView.text = coinNum.toString()
        // Rewards and jobs share one row builder; only the request a take tap sends differs.
        fillItems(rewardsLayout, mission.rewards) { presenter.getReward(it.id) }
        // A job reward also refreshes the tab through the presenter's callback.
        fillItems(jobsLayout, mission.jobs) { item ->
            presenter.getJobReward(item.id) { refresh() }
        }
        // The home tab asks again whether the task tab's red dot stays.
        DadaEventHelper.post("hideMissionRefresh")
    }

    private fun fillItems(layout: LinearLayout, items: List<MissionItem>?, take: (MissionItem) -> Unit) {
        // Rows are rebuilt from scratch on each data load.
        layout.removeAllViews()
        items?.forEach { item ->
            val row = LayoutInflater.from(context).inflate(R.layout.item_mission, layout, false)
            row.findViewById<TextView>(R.id.titleTextView).text = item.title
            row.findViewById<TextView>(R.id.descTextView).text = item.desc
            row.findViewById<TextView>(R.id.coinTextView).text = getString(R.string.mission_coin, item.coinNum ?: 0)
            val button = row.findViewById<Button>(R.id.actionButton)
            // Status 0 shows go, 1 shows take, and anything else shows taken.
            button.setText(when (item.status) {
                0 -> R.string.mission_go
                1 -> R.string.mission_take
                else -> R.string.mission_taken
            })
            // Status 1 is enabled and status 2 disabled. Status 0 is enabled only when there is a
            // path to go to, so a job with status 0 and no path shows a disabled go button.
            button.isEnabled = item.status != 2 && (item.status == 1 || item.path != null)
            button.setOnClickListener {
                if (item.status == 1) {
                    // Disabled before the request so a second tap cannot send it again; the rows
                    // rebuilt after the reload set the state anew.
                    button.isEnabled = false
                    take(item)
                } else {
                    // A tap that is not a take navigates to the item's path; without a path,
                    // nothing happens.
                    item.path?.let { DadaRouterHelper.navigateTo(attachedActivity, it) }
                }
            }
            layout.addView(row)
        }
    }

    override fun getRewardSucc(rewardId: String, gotCoinNum: Int) = showGotCoins(gotCoinNum, true)

    override fun getRewardJobSucc(jobId: String, gotCoinNum: Int) = showGotCoins(gotCoinNum, false)

    // Adds the coins locally for the dialog: a balance of 120 and 30 got shows 30 and 150.
    // treasureChest is true for rewards and false for jobs. The reload afterwards replaces the
    // local sum with the server's balance.
    private fun showGotCoins(gotCoinNum: Int, treasureChest: Boolean) {
        coinNum += gotCoinNum
        DialogHelper.showGotCoinDialog(attachedActivity as FragmentActivity, gotCoinNum, coinNum, treasureChest) {
            presenter.reqMissionData()
        }
    }

    override fun stopRefreshing() {
        // The view may already be gone when the presenter calls this, so the synthetic lookup can
        // return null.
        swipeView?.isRefreshing = false
    }

    override fun showErrorMessage(message: String) {
        ToastHelper.toast(message)
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
        ToastHelper.toast(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
