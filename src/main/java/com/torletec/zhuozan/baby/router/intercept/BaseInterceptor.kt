package com.torletec.zhuozan.baby.router.intercept

import android.content.Context
import java.util.LinkedList

/**
 * A step a route must pass before it opens (login, bound phone...). It calls
 * interceptorChain.proceed to let the route go on, or doesn't to stop it.
 */
interface BaseInterceptor {

    fun doInterceptor(context: Context, interceptorChain: InterceptorChain)

    /**
     * Runs its interceptors in the order added, then the final action.
     */
    class InterceptorChain {
        private val interceptors = LinkedList<BaseInterceptor>()
        private var finalAction: (() -> Unit)? = null

        fun addInterceptor(interceptor: BaseInterceptor) {
            interceptors.add(interceptor)
        }

        fun setFinalAction(action: () -> Unit) {
            finalAction = action
        }

        fun proceed(context: Context) {
            val next = interceptors.poll()
            if (next != null) {
                next.doInterceptor(context, this)
            } else {
                finalAction?.invoke()
            }
        }
    }
}
