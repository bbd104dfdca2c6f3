/*
 * Router interceptor that pauses navigation on a phone-binding step. It starts the helper from the
 * current activity and lets the chain continue only when the helper emits true.
 */
package com.torletec.zhuozan.baby.router.intercept

import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.torletec.zhuozan.baby.mine.helper.BindPhoneHelper
import io.reactivex.functions.Consumer

class BindPhoneInterceptor : BaseInterceptor {
  override fun doInterceptor(context: Context, interceptorChain: BaseInterceptor.InterceptorChain) {
    (context as? AppCompatActivity)?.let {
      BindPhoneHelper().withBindPhoneType(true).gotoBindPhone(it)
          .subscribe(Callback(interceptorChain, context))
    }
  }

  private class Callback(private val interceptorChain: BaseInterceptor.InterceptorChain, private val context: Context) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
      onResult(t)
    }

    private fun onResult(result: Boolean) {
      if (result) {
        interceptorChain.proceed(context)
      }
    }
  }
}
