package com.torletec.zhuozan.baby.address.model

/**
 * The admission notice shown after the textbook of a course has been picked.
 */
data class AdmissionNotice(val title: String?, val content: String?, val imageUrl: String?)
