package com.torletec.zhuozan.baby.login

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import com.torletec.zhuozan.baby.login.activity.BabyInfoInputActivity
import com.torletec.zhuozan.baby.login.activity.LoginActivity
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import io.reactivex.Observable
import io.reactivex.subjects.ReplaySubject

/**
 * The gate of the screens that need a signed-in user: true at once when signed in, else the login
 * screen opens and its outcome follows. A new account goes on to enter the baby's info.
 */
class LoginChecker {

    fun checkLogin(activity: Activity): Observable<Boolean> {
        if (AccountManagerImpl.getAccountUserInfo()?.isLogin == true) {
            return Observable.just(true)
        }
        val result = ReplaySubject.create<Boolean>()
        val fragment = LoginResultFragment()
        fragment.result = result
        activity.fragmentManager.beginTransaction().add(fragment, LoginResultFragment::class.java.name).commitAllowingStateLoss()
        return result
    }

    /**
     * Opens the login screen for its result, without a view of its own.
     */
    class LoginResultFragment : Fragment() {
        var result: ReplaySubject<Boolean>? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            retainInstance = true
            if (savedInstanceState == null) {
                startActivityForResult(Intent(activity, LoginActivity::class.java), REQUEST_LOGIN)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            val signedIn = requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK
            if (signedIn && AccountManagerImpl.getAccountUserInfo()?.register == true) {
                startActivity(Intent(activity, BabyInfoInputActivity::class.java))
            }
            result?.onNext(signedIn)
            result?.onComplete()
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private companion object {
        const val REQUEST_LOGIN = 4097
    }
}
