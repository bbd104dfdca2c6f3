/*
 * Handles a URI opened from a push. It strips a fixed prefix, URL-decodes the rest and parses it
 * as PushInfo JSON. If the payload carries an action, it starts that action and fires the action's
 * optional API URL in the background. The activity finishes at once in every case, so it never
 * stays on screen.
 */
package com.torletec.zhuozan.baby.push

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.torletec.zhuozan.baby.business.util.ActivityTracker
import com.torletec.zhuozan.baby.business.util.JsonUtils
import com.torletec.zhuozan.baby.router.ActionHelper
import com.torletec.zhuozan.framework.base.AppLogger
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.PushInfo
import com.torletec.zhuozan.framework.base.provider.model.Result
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.URLDecoder

class PushRouterActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    dispatchUri(intent)
  }

  private fun dispatchUri(intent: Intent) {
    intent.data?.let {
      // the encoded push payload follows a fixed-length URI prefix
      val encodedStr = it.toString().substring(14)
      // Decoding turns %XX escapes and '+' into characters using UTF-8.
      val decodedString = URLDecoder.decode(encodedStr, "UTF-8")
      AppLogger.verbose("zzy", "decodedString=$decodedString")
      // Orientation is copied from the activity ActivityTracker holds as current, falling back to
      // portrait when there is none.
      JsonUtils.fromJson(decodedString, PushInfo::class.java).action?.let { action ->
        requestedOrientation = ActivityTracker.currentActivity?.requestedOrientation ?: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        ActionHelper().setAction(action).start(this)
        // The request runs on the io scheduler and delivers on the main thread. Its disposable is
        // discarded, so the call outlives this activity after finish.
        action.actApi?.let { url ->
          ApiService.requestUrlForPush(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ResultAcceptor(), NetworkFailureHandler())
        }
      }
    }
    // Runs even when the intent has no data or the payload has no action.
    finish()
  }

  class ResultAcceptor : Consumer<Result<Any>> {
    override fun accept(t: Result<Any>) {
      // -10 is the only code acted on; every other result is ignored.
      if (t.code == -10) {
        RemoteAuthManager.onTokenExpired()
      }
    }
  }

  class NetworkFailureHandler : NetworkErrorConsumer() {
    /**
     * Nothing is done here with a failure of the push API call.
     */
    override fun handleFail(e: ApiRequestException?) {
    }
  }
}
