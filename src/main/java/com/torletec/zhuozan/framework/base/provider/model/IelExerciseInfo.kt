package com.torletec.zhuozan.framework.base.provider.model

/**
 * The answers of one IEL part so far, by question id: the adjusted score and the coins each gave.
 */
data class IelExerciseInfo(var ielExerciseInfo: MutableMap<String, ExerciseResult>) {

    data class ExerciseResult(val scoreAdjust: Int, val coinNum: Int)
}
