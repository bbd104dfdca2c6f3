/*
 * Lets a fragment consume a back press by returning true.
 */
package com.torletec.zhuozan.baby.business.util.backhandler

interface FragmentHandler {
    fun onBackPressed(): Boolean
}
