/*
 * Turns lesson scores into stars, coins and adjusted scores from the ranges of an IelConfig.
 * initRule must run first, because every lookup reads the lateinit config.
 */
package com.torletec.zhuozan.baby.lesson.nael

import com.torletec.zhuozan.baby.lesson.model.IelConfig

object NaelRule {
    private lateinit var config: IelConfig

    fun initRule(config: IelConfig) {
        this.config = config
    }

    fun getStarByScore(score: Int): Int {
        return config.starRanges.firstOrNull { score in it.min..it.max }?.star ?: 0
    }

    /**
     * 根据错误次数获取分数
     */
    fun getScore(errorTime: Int, type: Int): Int {
        // Only the first rule of that type is used; with errorDeduct 10, three errors give 70,
        // floored at minScore.
        return config.scoreRules.filter { it.type == type }.map { Math.max(it.minScore, 100 - it.errorDeduct * errorTime) }.firstOrNull() ?: 0
    }

    /**
     * 分数调整
     */
    fun scoreAdjust(score: Int): Int {
        config.scoreAdjusts.forEach {
            if (score in it.min..it.max) {
                // Only the first matching range applies, and the result is clamped to 0..100.
                return Math.max(0, Math.min(100, score + it.adjust))
            }
        }
        return score
    }

    /**
     * 根据分数算出对应的金币数
     */
    fun getCoin(score: Int): Int {
        config.coinRanges.forEachIndexed { index, starRange ->
            if (score in starRange.min..starRange.max) {
                // The coin count is the index of the matching range, not a field of it.
                return index
            }
        }
        //兜底
        return 0
    }

    /**
     * 金币数量阈值
     */
    fun getCoinThreshold(): List<Int> {
        // Skipping range 0 leaves the minimum score for one coin, two coins, and so on.
        return config.coinRanges.drop(1).map { it.min }
    }
}
