/*
 * Turns a score into one to three stars using two thresholds.
 */
package com.torletec.zhuozan.baby.lesson.widgets

object StarRule {

    fun getStarByScore(score: Int, starRule: ArrayList<Int>): Int {
        var result = 1
        // With starRule [60, 80]: 85 gives 3, 70 gives 2, 50 gives 1, and 120 gives 1.
        if (starRule[1] > score || 100 < score) {
            if (starRule[0] <= score && starRule[1] - 1 >= score) {
                result = 2
            }
        } else {
            result = 3
        }
        return result
    }
}
