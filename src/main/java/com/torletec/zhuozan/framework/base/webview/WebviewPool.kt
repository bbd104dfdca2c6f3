/*
 * Fixed-capacity stack of DadaWebview instances behind the Pools.Pool interface. Acquire pops the
 * most recently released view, or creates one from CommonHelper.context when empty; release pushes
 * unless full and throws for an instance already pooled.
 */
package com.torletec.zhuozan.framework.base.webview

import android.support.v4.util.Pools
import com.torletec.zhuozan.framework.base.helper.CommonHelper

class WebviewPool(maxPoolSize: Int): Pools.Pool<DadaWebview>{
    override fun acquire(): DadaWebview? {
        return acquireWebview()
    }

    override fun release(instance: DadaWebview): Boolean {
        return releaseWebview(instance)
    }
    private val pool = arrayOfNulls<DadaWebview>(maxPoolSize)
    private var poolSize = 0

    fun acquireWebview():DadaWebview{
        // An empty pool gives a fresh view; with three pooled, index 2 is taken and its slot
        // cleared, so the pool keeps no reference to views handed out.
        return if (poolSize - 1 < 0){
            DadaWebview(CommonHelper.context)
        } else {
            val last = pool[poolSize-1] ?: DadaWebview(CommonHelper.context)
            poolSize --
            pool[poolSize] = null
            last
        }
    }

    fun releaseWebview(webView: DadaWebview):Boolean{
        if (isInPool(webView)) {
            throw IllegalStateException("Already in the pool!");
        }
        if (poolSize < pool.size) {
            pool[poolSize] = webView;
            poolSize += 1;
            return true;
        }
        // A full pool does not keep the view, and the caller keeps ownership.
        return false;
    }

    private fun isInPool(webView: DadaWebview): Boolean{
        var isInPool = false;
        // Scans every slot, including the empty ones past poolSize, comparing with equals.
        for (i in pool) {
            if (i==webView) {
                isInPool = true;
                break;
            }
        }
        return isInPool;
    }
}
