/*
 * Runs one Action by its type string. start() puts a headless RxActionFragment on the given
 * activity, gives it a fresh ReplaySubject, and then lets handleAction route the type. The handler
 * can open screens through that fragment, open web pages, post app events, or open a WeChat mini
 * program. The "login" and "request" types fetch a follow-up action from the action's api; the
 * reply either shows an enroll dialog or goes back through setAction and start. In that way one
 * helper instance can run several actions in a row, and each one replaces the stored action.
 */
package com.torletec.zhuozan.baby.router

import android.app.Activity
import android.content.Intent
import android.support.v4.app.FragmentActivity
import com.torletec.zhuozan.baby.community.activity.PostDetailsActivity
import com.torletec.zhuozan.baby.community.activity.TopicActivity
import com.torletec.zhuozan.baby.lesson.activity.IelListActivity
import com.torletec.zhuozan.baby.lesson.activity.LessonListActivity
import com.torletec.zhuozan.baby.lesson.activity.PearsonListActivity
import com.torletec.zhuozan.baby.lesson.activity.PearsonPartListActivity
import com.torletec.zhuozan.baby.login.LoginChecker
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.navigation.navigateActionToH5
import com.torletec.zhuozan.baby.navigation.navigateToH5
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.baby.wxapi.WxApiManager
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.provider.model.Action
import io.reactivex.subjects.ReplaySubject

/**
 * Action处理的Helper类
 */
class ActionHelper {

    /**
     * Every branch of handleAction reads this field. If it is still null when start runs, the type
     * is null and nothing is dispatched.
     */
    private var action: Action? = null

    /**
     * Returns this so calls chain as setAction(a).start(activity). requestAction and the dialog
     * callback call it again on the same instance, which overwrites the action the earlier branch
     * read.
     */
    fun setAction(action: Action): ActionHelper {
        this.action = action
        return this
    }

    /**
     * 处理Action
     *
     * @param activity 上下文
     * @return 处理这个Action的Subject
     */
    fun start(activity: Activity?): ReplaySubject<Intent> {
        // The subject is handed to the fragment before the action runs. Because it is a
        // ReplaySubject, a caller who subscribes after start returns still gets the values already
        // emitted.
        val subject = ReplaySubject.create<Intent>()
        val fragment = getRxActionFragment(activity)
        fragment.setReplySubject(subject)
        handleAction(fragment, action?.type)
        return subject
    }

    private fun handleAction(fragment: RxActionFragment, type: String?) {
        // A missing type does nothing, but start still returns the new subject.
        if (type == null) return
        when (type) {
            "router" -> DadaRouterHelper.navigateTo(fragment.activity,
                action?.path ?: "")
            "h5" -> fragment.activity.navigateToH5(
                action?.targetUrl ?: "", action?.title, action?.moduleName)
            "getPurchaseResult" -> DadaEventHelper.sendEvent(Intent("request_purchase_result").apply {
                // this@ActionHelper is needed because inside apply, this is the Intent. A missing
                // course is sent as an empty string.
                this.putExtra("course", this@ActionHelper.action?.params?.course ?: "")
            })
            "h5Hori" -> fragment.activity.navigateToH5FullScreen(action?.targetUrl ?: "")
            "login" -> {
                // The follow-up request runs only when the login check emits true. A false result
                // ends the action silently.
                LoginChecker().checkLogin(fragment.activity)
                    .subscribe {
                        if (it) {
                            requestAction(fragment)
                        }
                    }
            }
            "request" -> requestAction(fragment)
            "h5Drop", "h5HoriDrop" -> fragment.activity.navigateActionToH5(action)
            "nativePlay" -> DadaEventHelper.post("playground")
            "nativeCommunity" -> {
                // Brings MainActivity up in a new task with the event that picks its view, and posts it for an open one.
                val intent = Intent(fragment.activity, MainActivity::class.java).setAction("playground")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActionActivity(intent)
                DadaEventHelper.post("playground")
            }
            "nativeCommunityCoinMall" -> {
                // This branch and the next three follow the nativeCommunity pattern. The same
                // string is used as the intent action for MainActivity and as the posted event
                // name.
                val intent = Intent(fragment.activity, MainActivity::class.java).setAction("switch_coin_mall")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActionActivity(intent)
                DadaEventHelper.post("switch_coin_mall")
            }
            "home" -> {
                val intent = Intent(fragment.activity, MainActivity::class.java).setAction("switch_home")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActionActivity(intent)
                DadaEventHelper.post("switch_home")
            }
            "mine" -> {
                val intent = Intent(fragment.activity, MainActivity::class.java).setAction("my")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActionActivity(intent)
                DadaEventHelper.post("my")
            }
            "nativeTask" -> {
                val intent = Intent(fragment.activity, MainActivity::class.java).setAction("switch_mission")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                fragment.startActionActivity(intent)
                DadaEventHelper.post("switch_mission")
            }
            "wxMp" -> {
                // The mini program id and path are passed on as they are, even when null.
                WxApiManager.openMiniProgram(action?.params?.wxMpId, action?.params?.path)
            }
            "nativeList" -> {
                val intent = Intent(fragment.activity, ActionActivity::class.java)
                // The whole action is passed as an extra, and its type as a separate extra, so
                // ActionActivity can rebuild the same request.
                intent.putExtra("action_extra", action)
                intent.putExtra("type", "nativeList")
                fragment.startActionActivity(intent)
            }
            "toast" -> {
                // A toast action must carry a title, because the !! throws when it is null.
                ToastHelper.toast(action?.title!!)
            }
            "nativeUnit" -> {
                // This uses the same login gate as "login", but a true result opens the lesson
                // list instead of calling the api.
                LoginChecker().checkLogin(fragment.activity)
                    .subscribe {
                        if (it) {
                            startLessonList(fragment)
                        }
                    }
            }
            "nativeCoursePart" -> {
                startPearsonPartList(fragment)
            }
            "nativeCourseMap" -> {
                startPearsonList(fragment)
            }
            "nativeNewAmericanCourse" -> {
                startIelList(fragment)
            }
            "nativeCommunityDetail" -> {
                val intent = Intent(fragment.activity, PostDetailsActivity::class.java)
                // When postId or categoryId is missing, the extra is stored as null.
                intent.putExtra("postId", action?.params?.postId)
                intent.putExtra("categoryId", action?.params?.categoryId)
                fragment.startActionActivity(intent)
            }
            "nativeCommunityList" -> {
                val intent = Intent(fragment.activity, TopicActivity::class.java)
                intent.putExtra("categoryId", action?.params?.categoryId)
                intent.putExtra("categoryTag", action?.title ?: "")
                fragment.startActionActivity(intent)
            }
        }
    }

    /**
     * A missing or blank api ends the action. A null reply from getClassAction is ignored, and
     * "refresh_main" is posted only when a reply arrives.
     */
    private fun requestAction(fragment: RxActionFragment) {
        val api = action?.api ?: return
        if (api.isBlank()) return
        RequestUrlHelper().getClassAction(api) {
            if (it != null) {
                if (it.dialog) {
                    showEnrollDialog(fragment.activity, it.title, it.desc, it.button, it.action)
                } else {
                    // This recursion replaces this helper's action with the returned one and
                    // starts it on the same activity. That activity already holds the tagged
                    // fragment, so the fragment is reused, while the new subject it returns is
                    // dropped here.
                    setAction(it.action).start(fragment.activity)
                }
                DadaEventHelper.post("refresh_main")
            }
        }
    }

    private fun showEnrollDialog(activity: Activity?, title: String?, desc: String?, sure: String?,
                                 action: Action) {
        // The activity must be a FragmentActivity, and title, desc and button must all be
        // non-null, or the cast or the !! throws. The callback starts the returned action on this
        // same helper.
        DialogHelper.showEnrollDialog(activity as FragmentActivity, title!!, desc!!, sure!!) {
            setAction(action)
                .start(activity)
        }
    }

    private fun startLessonList(fragment: RxActionFragment) {
        val intent = Intent(fragment.activity, LessonListActivity::class.java)
        intent.putExtra("unitId", action?.params?.unitId)
        // All four list screens opened by this class get "current_oritention" set to 1.
        intent.putExtra("current_oritention", 1)
        fragment.startActionActivity(intent)
    }

    private fun startIelList(fragment: RxActionFragment) {
        val intent = Intent(fragment.activity, IelListActivity::class.java)
        intent.putExtra("levelId", getIelLevelId())
        intent.putExtra("current_oritention", 1)
        fragment.startActionActivity(intent)
    }

    /**
     * When the action has no levelId, this falls back to "8".
     */
    private fun getIelLevelId() = action?.params?.levelId
        ?: "8"

    private fun startPearsonList(fragment: RxActionFragment) {
        val intent = Intent(fragment.activity, PearsonListActivity::class.java)
        // Unlike startLessonList, a missing unitId is sent here as an empty string rather than
        // null.
        val unitId = action?.params?.unitId ?: ""
        intent.putExtra("unitId", unitId)
        intent.putExtra("current_oritention", 1)
        fragment.startActionActivity(intent)
    }

    private fun startPearsonPartList(fragment: RxActionFragment) {
        val intent = Intent(fragment.activity, PearsonPartListActivity::class.java)
        // The unit id is always empty for this screen, whatever the action carries. The lesson
        // fields may be null.
        intent.putExtra("unitId", "")
        intent.putExtra("lessonId", action?.params?.lessonId)
        intent.putExtra("lessonName", action?.params?.lessonName)
        intent.putExtra("demoLesson",
            action?.params?.demo)
        intent.putExtra("pearsonUrl", action?.params?.buyUrl)
        intent.putExtra("current_oritention", 1)
        fragment.startActionActivity(intent)
    }

    /**
     * Looking the fragment up by TAG first keeps one fragment per activity across repeated starts.
     * executePendingTransactions attaches a new fragment at once, so handleAction can use
     * fragment.activity right away. commitAllowingStateLoss lets the add go through even after the
     * activity has saved its state. With a null activity, a new fragment that was never attached
     * is returned.
     */
    private fun getRxActionFragment(activity: Activity?): RxActionFragment {
        var fragment = activity?.fragmentManager
            ?.findFragmentByTag(TAG) as? RxActionFragment
        if (fragment == null) {
            fragment = RxActionFragment()
            val fragmentManager = activity?.fragmentManager
            fragmentManager
                ?.beginTransaction()
                ?.add(fragment, TAG)
                ?.commitAllowingStateLoss()
            fragmentManager?.executePendingTransactions()
        }
        return fragment
    }

    companion object {
        /**
         * The same tag is used both to find the fragment and to add it, which is what lets the
         * fragment be reused.
         */
        val TAG = "RxActionFragment"
    }
}
