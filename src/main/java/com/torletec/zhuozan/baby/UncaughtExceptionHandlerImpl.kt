/*
 * Installs this object as the process-wide default uncaught-exception handler, keeping the prior
 * one, and on a crash may schedule an alarm that relaunches a chosen activity, then clears the
 * app's activities and kills the process. Nothing takes effect until an init runs. The
 * three-argument init stores the restart options before installing. A null throwable goes to the
 * prior handler, if one was saved.
 */
package com.torletec.zhuozan.baby

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.torletec.zhuozan.framework.base.helper.CommonHelper

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序.
 */
object UncaughtExceptionHandlerImpl : Thread.UncaughtExceptionHandler {
    /**
     * Defaults to true, but no relaunch is scheduled until restartActivity is set, since the
     * restart branch needs both.
     */
    private var restartApp: Boolean = true
    /**
     * Delay in milliseconds, added to the current wall-clock time to give the alarm's trigger
     * time.
     */
    private var restartTime: Long = 1000
    private var restartActivity: Class<*>? = null

    //系统默认的UncaughtException处理类
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    var tips = "很抱歉，程序出现异常，即将重新启动..."

    fun init(restartApp: Boolean, restartTime: Long, restartActivity: Class<*>) {
        this.restartApp = restartApp
        this.restartTime = restartTime
        this.restartActivity = restartActivity
        init()
    }

    fun init() {
        // Read before replacing it, so the earlier handler can still be forwarded to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @SuppressLint("WrongConstant")
    override fun uncaughtException(thread: Thread?, ex: Throwable?) {
        Log.e("CrashHandler", "uncaughtException thread:$thread,ex:${ex?.message}")
        // hasException is true for any non-null throwable, so only a null one is forwarded; with
        // no saved handler, even null goes on to the restart path.
        if (!hasException(ex) && defaultHandler != null) {
            //如果没有拦截，则交给系统处理
            defaultHandler!!.uncaughtException(thread, ex)
            return
        }

        if (restartApp && restartActivity != null) {
            val intent = Intent(CommonHelper.context.applicationContext, restartActivity)
            val alarmManager = CommonHelper.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val pendingIntent = PendingIntent.getActivity(CommonHelper.context.applicationContext, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The alarm fires about restartTime ms after the crash, an offset on the wall clock.
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + restartTime, pendingIntent)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC, System.currentTimeMillis() + restartTime, pendingIntent)
            } else {
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + restartTime, pendingIntent)
            }
        }

        (CommonHelper.context.applicationContext as DadaApplication).removeAllActivities()
        // The relaunch relies on the alarm already registered with AlarmManager, which outlives
        // this process; System.exit follows as a second way to end it.
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    /**
     * Gives true for any non-null throwable and false for null.
     */
    private fun hasException(ex: Throwable?): Boolean {
        return ex?.let {
            return@let true
        } ?: false
    }

}
