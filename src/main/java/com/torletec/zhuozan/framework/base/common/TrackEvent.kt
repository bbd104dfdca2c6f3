package com.torletec.zhuozan.framework.base.common

/**
 * 埋点事件: the analytics events, by the name sent with them.
 */
enum class TrackEvent(private val nameStr: String) {
    BABY_CLICK_MY_LIST("BabyClickMyList"),
    IEL_DAILY_GROW_SHARE("IelDailyGrowShare"),
    IEL_DAILY_GROW_SHARE_CHANNEL("IelDailyGrowShareChannel"),
    IEL_START_LEARN("IelStartLearn"),
    PEARSON_DAILY_GROW_SHARE("PearsonDailyGrowShare"),
    PEARSON_DEMO_START("PearsonDemoStart");

    fun getNameStr() = nameStr
}
