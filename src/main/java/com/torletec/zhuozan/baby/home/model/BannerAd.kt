package com.torletec.zhuozan.baby.home.model

import com.torletec.zhuozan.framework.base.provider.model.Action

/**
 * One picture of a home banner and what a tap on it does.
 */
data class BannerAd(val imageUrl: String?, val action: Action?)
