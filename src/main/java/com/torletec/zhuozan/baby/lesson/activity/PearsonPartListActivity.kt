/*
 * Shows a lesson's parts as a horizontally scrolling row of containers, where tapping a part opens
 * either a video screen or a full-screen H5 page. onCreate reads the intent extras and registers a
 * part-completion callback with PartLearnController. It then picks a demo or normal state object,
 * which decides the title, the buy button, playback, tracking and what closing does, and asks the
 * presenter for the lesson content. showLessonContent rebuilds every container from
 * LessonLocalStore. After the first build, each onResume rebuilds the list again so part statuses
 * refresh.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.ActivityTracker
import com.torletec.zhuozan.baby.business.util.SensorsDataHelper
import com.torletec.zhuozan.baby.lesson.LessonRepository
import com.torletec.zhuozan.baby.lesson.PartLearnController
import com.torletec.zhuozan.baby.lesson.model.PearsonLessonContent
import com.torletec.zhuozan.baby.lesson.model.PearsonPart
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.UnitDataProvider
import com.torletec.zhuozan.baby.lesson.model.provider.LessonLocalStore
import com.torletec.zhuozan.baby.lesson.widgets.ObservableScrollView
import com.torletec.zhuozan.baby.lesson.widgets.PartDebugButton
import com.torletec.zhuozan.baby.lesson.widgets.ScrollChangedListener
import com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson.ContainerView
import com.torletec.zhuozan.baby.lesson.widgets.pearson.lesson.OnClickEvents
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.common.TrackEvent
import com.torletec.zhuozan.framework.base.constant.DemoTrackEventData
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class PearsonPartListActivity: BaseActivity(), PearsonPartListContact.View {

    /**
     * Created together with the activity and bound to it; onDestroy forwards to
     * presenter.onDestroy so the presenter's work ends with the screen.
     */
    private val presenter: PearsonPartListContact.Presenter = PearsonPartListPresenter(this)

    /**
     * Maps each partId to its clickable view. It is cleared and refilled on every rebuild, so the
     * completion callback can only performClick views that are currently shown.
     */
    private val partViewMap = HashMap<String, View>()

    private val onClickEvents = object : OnClickEvents {
        // Every unlocked tap first goes through the current state, so demo and normal lessons
        // differ in tracking and playback. The videoUrl!! throws if the part has no video URL.
        override fun onVideoClick(part: PearsonPart) {
            //发送GA统计
            currentState.sendGaEvent(part)
            //开始播放视频
            currentState.playVideo(part.partId, part.status, part.videoUrl!!)
            // The part is reported as started only after playback has been launched.
            PartLearnController.onPartStarted(part.partId)
        }

        // Audio parts open through playGame with their audioUrl, so they are shown as a
        // full-screen H5 page rather than in the video screen.
        override fun onAudioClick(part: PearsonPart) {
            currentState.sendGaEvent(part)
            currentState.playGame(part.partId, part.status, part.audioUrl!!)
            PartLearnController.onPartStarted(part.partId)
        }

        // Locked parts never start playback; they only show a toast.
        override fun onLockedClick(part: PearsonPart) {
            ToastHelper.toast("学完前面的部分才能继续哦！")
        }
    }

    private lateinit var lessonId: String
    private lateinit var lessonNo: String

    /**
     * Assigned in onCreate before setupViews and before any content is built, so the button and
     * part click handlers can rely on it being set.
     */
    private lateinit var currentState: PearsonLessonState

    /**
     * 界面是否初始化完成
     */
    private var isInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pearson_part_list)

        val lessonName = intent.getStringExtra("lessonName")
        lessonId = intent.getStringExtra("lessonId")
        // Lesson number as a string. It scopes the learn controller and appears in the
        // normal-state tracking labels.
        lessonNo = UnitDataProvider.getLessonNoById(lessonId).toString()
        // When the completed part is the store's current part, its report is read; only a report
        // with finishedCount > 0 is saved under lessonId and closes this screen. Otherwise the
        // next part id is looked up, where an empty string means there is none, and that part's
        // view is clicked to open it automatically.
        PartLearnController.resetController(lessonNo) { completedPartId->
            if (completedPartId == LessonLocalStore.currentPartId()){
                //当前partId发生变法，说明已经获取到report数据
                LessonRepository.getReport(completedPartId)?.let {
                    if (it.finishedCount > 0) {
                        LessonRepository.saveReport(lessonId, it)
                        this@PearsonPartListActivity.finish()
                    }
                }
            } else {
                //非当前destPartId发生变法，说明没有获取到report数据，自动打开下一个完成的Part
                LessonLocalStore.getNextPartId(completedPartId).takeIf { it.isNotEmpty() }?.let { next->
                    partViewMap[next]?.performClick()
                }
            }
        }

        // A missing demoLesson extra counts as false. The demo state uses pearsonUrl as its buy
        // URL, while the normal state gets an empty one because its buy button is hidden.
        currentState = if (intent.getBooleanExtra("demoLesson", false)) {
            val url = intent.getStringExtra("pearsonUrl")
            DemoState(url).also {
                TrackHelper.sendGaEvent("培生课试听", "立即体验培生课", "培生试听课_立即体验")
            }
        } else {
            NormalState("")
        }

        // Sets the title and the buy button's visibility right away, before any content arrives.
        currentState.refreshView(lessonName)

        // Starts loading the content; the presenter reports back through the View methods this
        // class implements.
        presenter.getLessonContent(lessonId)

        setupViews()
    }

    override fun onResume() {
        super.onResume()
        // update only rebuilds once content has been shown at least once, so a resume before the
        // first load builds nothing.
        update()
    }

    fun update(){
        if (isInitialized){
            showLessonContent()
        }
    }

    private fun setupViews() {
        findViewById<AppCompatImageButton>(R.id.closeBtn)
                .setOnClickListener { currentState.finishActivity() }
        findViewById<AppCompatImageButton>(R.id.takeCourseBtn)
                .setOnClickListener { currentState.onTakeCourseClick() }

        findViewById<ObservableScrollView>(R.id.horizontalScrollView).setOnScrollChangedListener(object :
                ScrollChangedListener {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                // Parallax: the background moves left by 0.6 of the horizontal scroll offset, e.g.
                // l = 500 gives translationX = -300. A duration of 0 makes it follow the scroll
                // without lag.
                findViewById<AppCompatImageView>(R.id.partListBackground)
                        .animate()
                        .translationX((-l * 0.6).toFloat())
                        .setDuration(0)
                        .start()
            }
        })
    }

    /**
     * super is not called; closing is left to the state, which in the demo also opens the lesson
     * list.
     */
    override fun onBackPressed() {
        currentState.finishActivity()
    }

    override fun showLessonContent() {
        // isInitialized is set even when the list is empty, so later resumes keep retrying the
        // rebuild.
        isInitialized = true
        val contentList = LessonLocalStore.getLessonContents()

        // An empty list leaves the views already on screen untouched.
        if (contentList.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.parentLayout).removeAllViews()
            partViewMap.clear()

            contentList.forEachIndexed { index, info ->
                val view = when {
                    index < contentList.size - 1 -> {
                        // A container is locked when the first part of the next container has
                        // status 0. With three containers, indexes 0 and 1 get a divider and this
                        // check, while the last one gets neither.
                        val isNextContainerControlBySystem = contentList[index + 1].parts.takeIf { it.isNotEmpty() }?.get(0)?.status == 0
                        generateContainerView(info, true, isNextContainerControlBySystem)
                    }
                    else -> generateContainerView(info, false)
                }

                // A null view comes from a container with no parts; it is skipped and adds nothing
                // to partViewMap.
                view?.apply {
                    this@PearsonPartListActivity.partViewMap.putAll(getPartViewMap())
                    this@PearsonPartListActivity.findViewById<LinearLayout>(R.id.parentLayout).addView(this)
                }
            }
        }
    }

    /**
     * Every way of closing the screen, including the completion callback, clears the stored lesson
     * data for lessonId.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right)
        LessonLocalStore.clearLessonData(lessonId)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        // Pairs with PartLearnController.resetController in onCreate, so the callback does not
        // outlive this screen.
        PartLearnController.onDestroy()
    }

    /**
     * Returns null for a container with no parts; otherwise it builds the view, wires the shared
     * click handlers and passes the divider and lock flags into setData.
     */
    private fun generateContainerView(containerInfo: PearsonLessonContent, shouldAddDividerAtEnd: Boolean, lock: Boolean = false
                                      ): ContainerView? {
        if (containerInfo.parts.isEmpty()) return null
        return ContainerView(this).apply {
            onClickEvents = this@PearsonPartListActivity.onClickEvents
            setData(containerInfo, shouldAddDividerAtEnd, lock)
        }
    }

    /**
     * Used for purchased lessons. sendGaEvent and onTakeCourseClick are not overridden here.
     */
    inner class NormalState(override val buyUrl: String): PearsonLessonState{

        override fun playVideo(partId: String, status: Int, videoUrl: String) {
            // The video screen gets isDemoLesson = false.
            startVideoActivity(partId, videoUrl, status,false)

            // Each launch attaches a debug button for the part being played.
            addDebugButton(partId)  //添加测试按钮

            val gaEventCategory = "培生课上课"
            val gaEventAction = "进入培生课程模块"
            // The label joins the lesson number and part title, e.g. lessonNo "3" and title "Song"
            // give "进入培生课_3_Song".
            val gaEventLabel = "进入培生课_${lessonNo}_${LessonLocalStore.getPartTitle(partId)}"
            TrackHelper.sendGaEvent(gaEventCategory, gaEventAction, gaEventLabel)
        }

        override fun playGame(partId: String, status: Int, gameUrl: String) {
            this@PearsonPartListActivity.navigateToH5FullScreen(gameUrl)

            addDebugButton(partId)  //添加测试按钮

            val gaEventCategory = "培生课上课"
            val gaEventAction = "进入培生课程模块"
            val gaEventLabel = "进入培生课_${lessonNo}_${LessonLocalStore.getPartTitle(partId)}"
            TrackHelper.sendGaEvent(gaEventCategory, gaEventAction, gaEventLabel)
        }

        override fun finishActivity() {
            this@PearsonPartListActivity.finish()
        }

        override fun refreshView(lessonName: String) {
            findViewById<AppCompatTextView>(R.id.titleView).apply {
                text = lessonName
            }

            findViewById<AppCompatImageButton>(R.id.takeCourseBtn).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Used when the intent marks a demo lesson. It tracks taps with login state and shows a buy
     * button that opens buyUrl.
     */
    inner class DemoState(override val buyUrl: String): PearsonLessonState{
        override fun sendGaEvent(part: PearsonPart) {
            // Login state is judged only by whether the account token is null or blank.
            SensorsDataHelper.track(
                    TrackEvent.PEARSON_DEMO_START,
                    DemoTrackEventData(part.index.toString(), if (AccountManagerImpl.getToken().isNullOrBlank()) "未登录" else "已登录")
            )

            val gaEventCategory = "培生课试听"
            val gaEventAction = "试听模块_${part.title}"
            val gaEventLabel = "培生试听模块_${part.title}"
            TrackHelper.sendGaEvent(gaEventCategory, gaEventAction, gaEventLabel)
        }

        override fun playVideo(partId: String, status: Int, videoUrl: String) {
            startVideoActivity(partId, videoUrl, status, true)
        }

        override fun playGame(partId: String, status: Int, gameUrl: String) {
            // Demo games are flagged by appending "&isDemoLesson=1" to the URL as given.
            this@PearsonPartListActivity.navigateToH5FullScreen("$gameUrl&isDemoLesson=1")
        }

        override fun onTakeCourseClick() {
            navigateToBuyPage()

            val gaEventCategory = "培生课试听"
            val gaEventAction = "点击购买课程"
            val gaEventLabel = "试听购买课程"
            TrackHelper.sendGaEvent(gaEventCategory, gaEventAction, gaEventLabel)
        }

        /**
         * Closing a demo also opens PearsonListActivity with unitId "firstUnit" and orientation
         * extra 1.
         */
        override fun finishActivity() {
            this@PearsonPartListActivity.finish()
            Intent(this@PearsonPartListActivity, PearsonListActivity::class.java).also { intent ->
                intent.putExtra("unitId", "firstUnit")
                intent.putExtra("current_oritention", 1)
                this@PearsonPartListActivity.startActivity(intent)
            }
        }

        override fun refreshView(lessonName: String) {
            findViewById<AppCompatTextView>(R.id.titleView).apply {
                text = "试听课  $lessonName"
            }

            findViewById<AppCompatImageButton>(R.id.takeCourseBtn).apply {
                visibility = View.VISIBLE
            }
        }

        private fun navigateToBuyPage(){
            // An empty buyUrl makes the buy button do nothing.
            if (buyUrl.isNotEmpty()){
                this@PearsonPartListActivity.navigateToH5FullScreen(buyUrl)
            }
        }
    }

    override fun onTokenInvalid() {
    }

    override fun showErrorMessage(message: String) {
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    /**
     * Debug-only shortcut that marks the part complete locally and reports it to the server. On
     * success it saves the report under partId, tells PartLearnController, which runs the
     * completion callback from onCreate, and finishes whatever activity is on top, normally the
     * playback screen.
     */
    private fun addDebugButton(partId: String){
        PartDebugButton(this@PearsonPartListActivity).apply {
            addOnClickEvent {
                LessonLocalStore.markPartComplete(partId)
                // Network failures reach this consumer, whose handleFail does nothing.
                val consumer = object : NetworkErrorConsumer(){
                    override fun handleFail(exception: ApiRequestException?) {
                    }
                }
                LessonApiService.finishPearsonPart(partId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            // -10: token expired
                            if (it.code == -10) {
                                // A response code of -10 goes to the token-expiry handling instead
                                // of saving a report.
                                RemoteAuthManager.onTokenExpired()
                            } else {
                                // data!! throws if a success response carries no report.
                                it.data!!.let { report ->
                                    LessonRepository.saveReport(partId, report)
                                    ToastHelper.toast("TEST: report lesson Complete")
                                    PartLearnController.onPartCompleted(partId)
                                    ActivityTracker.currentActivity?.finish()
                                }
                            }
                        }, consumer)
            }
        }.attachToWindow(partId)
    }

    /**
     * The part id, URL, demo flag and status all travel to PearsonVideoActivity as intent extras.
     */
    private fun startVideoActivity(partId: String, videoUrl: String, status: Int, isDemoLesson: Boolean){
        Intent(this, PearsonVideoActivity::class.java).also { intent ->
            intent.putExtra("partId", partId)
            intent.putExtra("videoUrl", videoUrl)
            intent.putExtra("isDemoLesson", isDemoLesson)
            intent.putExtra("status", status)
            startActivity(intent)
        }
    }
}
