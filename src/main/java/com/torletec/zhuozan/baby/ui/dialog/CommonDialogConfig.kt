package com.torletec.zhuozan.baby.ui.dialog

/**
 * The dialog an H5 page asks for (JS commonDialog): type 0 a success look, 1 a failure look;
 * isLandscape 1 for landscape; close 0 shows the close button; callBackName is the JS function
 * the button calls.
 */
data class CommonDialogConfig(
        val isLandscape: Int?,
        val type: Int?,
        val title: String?,
        val description: String?,
        val imageUrl: String?,
        val close: Int?,
        val btnDesc: String?,
        val callBackName: String?)
