package com.torletec.zhuozan.baby.mission.model

/**
 * The task tab: the coin balance, the rewards (opened by finishing jobs) and today's jobs.
 */
data class Mission(
        val coinNum: Int?,
        val rewards: List<MissionItem>?,
        val jobs: List<MissionItem>?)

/**
 * A reward or a job. [status]: 0 not done yet (a job's [path] leads to it), 1 the coins can be
 * taken, 2 taken.
 */
data class MissionItem(
        val id: String,
        val title: String?,
        val desc: String?,
        val coinNum: Int?,
        val status: Int,
        val path: String?)

/**
 * The coins a reward or job gave.
 */
data class RewardResult(val gotCoinNum: Int)

/**
 * Whether the task tab shows its red dot (a reward or job waits to be taken).
 */
data class RedDotStatus(val isShowDot: Boolean)
