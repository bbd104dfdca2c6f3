/*
 * Adapts a Kotlin lambda to View.OnClickListener, passing each clicked view to it.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.view.View

internal class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View?) = callback(v!!)
}
