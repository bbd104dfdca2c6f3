/*
 * Declares the contract between the mission view and its presenter: the presenter loads missions
 * and claims rewards, and reports back through the view callbacks.
 */
package com.torletec.zhuozan.baby.mission

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.mission.model.Mission

interface MissionContract {

    interface View : BaseView {

        fun showMission(mission: Mission)

        fun getRewardSucc(rewardId: String, gotCoinNum: Int)

        fun getRewardJobSucc(jobId: String, gotCoinNum: Int)

        fun stopRefreshing()
    }

    interface Presenter : BasePresenter {

        fun reqMissionData()

        fun getReward(rewardId: String)

        /**
         * errorCallBack runs only when the request fails at the network level.
         */
        fun getJobReward(jobId: String, errorCallBack: () -> Unit)
    }
}
