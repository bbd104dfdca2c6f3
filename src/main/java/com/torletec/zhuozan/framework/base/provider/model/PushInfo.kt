package com.torletec.zhuozan.framework.base.provider.model

/**
 * What a push notification carries: the action its tap runs.
 */
data class PushInfo(val action: Action?)
