package com.torletec.zhuozan.baby.home.model

/**
 * The outcome of a course purchase, shown once as a dialog while isAvailable.
 */
data class PurchaseResult(
        val courseType: String?,
        val isAvailable: Boolean,
        val price: Int,
        val title: String,
        val message: String,
        val buttonText: String?)
