/*
 * Router interceptor that gates navigation on LoginChecker's result. The check runs against the
 * current activity, and the chain proceeds only when it emits true.
 */
package com.torletec.zhuozan.baby.router.intercept

import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.torletec.zhuozan.baby.login.LoginChecker
import io.reactivex.functions.Consumer

class LoginInterceptor : BaseInterceptor {
  override fun doInterceptor(context: Context, interceptorChain: BaseInterceptor.InterceptorChain) {
    (context as? AppCompatActivity)?.let {
      LoginChecker().checkLogin(it).subscribe(Callback(interceptorChain, context))
    }
  }

  private class Callback(private val interceptorChain: BaseInterceptor.InterceptorChain, private val context: Context) : Consumer<Boolean> {
    override fun accept(t: Boolean) {
      onResult(t)
    }

    private fun onResult(result: Boolean) {
      // A false result, or a context that is not an activity, drops the request without calling
      // proceed.
      if (result) {
        interceptorChain.proceed(context)
      }
    }
  }

}
