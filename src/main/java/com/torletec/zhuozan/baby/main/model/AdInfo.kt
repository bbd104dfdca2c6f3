package com.torletec.zhuozan.baby.main.model

/**
 * Today's popup advert: its picture and where a tap leads.
 */
data class AdInfo(val imageUrl: String, val link: String?)
