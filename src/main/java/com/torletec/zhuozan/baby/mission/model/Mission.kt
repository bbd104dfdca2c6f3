package com.torletec.zhuozan.baby.mission.model

import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * The mission tab: the daily jobs (each pays coins once done, its action leads to it) and the
 * rewards to claim. status 0: to do, 1: done and claimable, 2: claimed.
 */
data class Mission(val jobs: List<MissionJob>?, val rewards: List<MissionReward>?)

data class MissionJob(val jobId: String, val title: String?, val coin: Int, val status: Int, val action: Action?)

data class MissionReward(val rewardId: String, val title: String?, val coin: Int, val status: Int)

/**
 * What a claim paid.
 */
data class RewardResult(val gotCoinNum: Int)

/**
 * Whether the mission tab shows its red dot.
 */
data class RedDotStatus(val isShowDot: Boolean)
