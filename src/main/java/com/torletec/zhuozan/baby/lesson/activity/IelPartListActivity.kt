/*
 * Shows the current lesson's parts as a chain of clickable item views and sends each click to a
 * video screen or a full-screen H5 game through a state object picked by whether the unit is
 * purchased. The presenter loads the lesson, and showLessonContent rebuilds the views from
 * IelPartDataProvider and records each one in partViewMap. The completion callback given to
 * IelPartLearnController reads that map to tap the next part automatically, or taps the diary
 * button after the last part. DemoState adds a buy entry and demo flags, while NormalState hides
 * the entry; the lesson is fetched again on every resume after the first load.
 */
package com.torletec.zhuozan.baby.lesson.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.BaseActivity
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.flashAnimation
import com.torletec.zhuozan.baby.business.ext.DisplayUtils
import com.torletec.zhuozan.baby.business.util.ActivityTracker
import com.torletec.zhuozan.baby.lesson.IelPartLearnController
import com.torletec.zhuozan.baby.lesson.model.IelGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelPart
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.IelPartDataProvider
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.baby.lesson.widgets.PartDebugButton
import com.torletec.zhuozan.baby.lesson.widgets.iel.SceneResProviderManager
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelPartItemView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.OnClickEvents
import com.torletec.zhuozan.baby.navigation.navigateToH5FullScreen
import com.torletec.zhuozan.baby.aop.TrackHelper
import com.torletec.zhuozan.baby.ui.dialog.DialogHelper
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.DadaEventHelper
import com.torletec.zhuozan.framework.base.helper.PermissionHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_iel_part_list.*

class IelPartListActivity : BaseActivity(), IelPartListContact.View {

    // Built with this activity as its view, so loaded content and the diary come back through the
    // View overrides below.
    private val presenter: IelPartListContact.Presenter = IelPartListPresenter(this)
    // Stays false until showLessonContent runs, so the onResume that follows onCreate does not
    // repeat the request onCreate has already made.
    private var isInitialized = false
    // Maps part id to its item view. showLessonContent fills it and the completion callback reads
    // it. Rebuilds overwrite entries with the same id and never remove any.
    private val partViewMap = HashMap<String, View>()
    private val processDialog by lazy { DialogHelper.loadProgressDialog() }
    // Read once when the activity is constructed, so later changes to currentLessonId do not
    // affect this screen.
    private var lessonId: String = IelUnitDataProvider.currentLessonId
    // Assigned in onCreate before setupViews registers the listeners that read it.
    private lateinit var currentState: IelLessonState

    override fun onCreate(savedInstanceState: Bundle?) {
        onPreCreate()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iel_part_list)

        // The background comes from the scene provider matching the current unit's sceneType.
        val sceneRes = SceneResProviderManager.instance.getSceneResProvider(IelUnitDataProvider.getCurrentUnitInfo().sceneType)
        loopBackground.setBackgroundImg(sceneRes.partListBackground())

        // Continue with the next part, or open the diary once the last part is done
        IelPartLearnController.resetController { completedPartId ->
            if (IelPartDataProvider.getLastIndexedPartId() != completedPartId) {
                // An empty id means there is no next part, and nothing is clicked.
                val nextPartId = IelPartDataProvider.getNextPartId(completedPartId)
                if (nextPartId.isNotEmpty()) {
                    // Stays null if the next part's view has not been built yet, and then no tap
                    // is simulated.
                    val nextButton: View? = partViewMap.get(nextPartId)
                    nextButton?.performClick()
                }
            } else {
                val lastPartId = IelPartDataProvider.getLastIndexedPartId()
                val lastPartUnit = IelPartDataProvider.getPartInfo(lastPartId)
                // The diary opens automatically only when the last part had no stars before, i.e. on
                // its first completion. A missing part leaves the list open.
                if (lastPartUnit != null && lastPartUnit.stars == 0) {
                    diaryBtn.performClick()
                }
            }
        }

        // An unpurchased unit needs getBuyUrl() to be non-null here.
        currentState = if (!IelUnitDataProvider.purchased) {
            DemoState(IelUnitDataProvider.getBuyUrl()!!)
        } else {
            // NormalState never reads buyUrl, so an empty one is passed.
            NormalState("")
        }
        currentState.refreshView(IelUnitDataProvider.currentLessonName)

        // Initial load; update() handles later reloads once content has arrived.
        presenter.getLessonContent(lessonId)
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        update()
    }

    // Does nothing until the first content has been shown.
    fun update() {
        if (isInitialized) {
            presenter.getLessonContent(lessonId)
        }
    }

    private fun setupViews() {
        window?.apply {
            decorView?.apply {
                setOnSystemUiVisibilityChangeListener { handleSystemUiVisibilityChange() }
            }
        }
        // The close button and the back key both go through the state: demo mode opens
        // IelListActivity, and normal mode only finishes.
        closeBtn.setOnClickListener { currentState.finishActivity() }
        takeCourseLayout.setOnClickListener { currentState.onTakeCourseClick() }
        // Requests the growth diary for this lesson from the presenter. The completion callback
        // also triggers this by clicking the button.
        diaryBtn.setOnClickListener {
            presenter.requestGrowthDiaryData(lessonId)
        }
    }

    override fun onBackPressed() {
        currentState.finishActivity()
    }

    override fun showGrowthDiaryDialog(growthDiary: IelGrowthDiary) {
        DialogHelper.showNaelGrowthDiaryDialog(this, growthDiary)
    }

    override fun showLoadingDialog() {
        processDialog.show(supportFragmentManager)
    }

    override fun closeLoadingDialog() {
        processDialog.dismiss()
    }

    override fun showLessonContent() {
        // Set before the empty check, so an empty result still enables refetching on resume.
        this@IelPartListActivity.isInitialized = true
        val partList = IelPartDataProvider.getPartList()
        // An empty list leaves the views built earlier on screen.
        if (partList.isEmpty()) {
            return
        }
        // Every load rebuilds the chain from scratch.
        parentLayout.removeAllViews()
        // Each following view is shifted further left
        var offset = -DisplayUtils.dpToPx(CommonHelper.context, 25f).toFloat()
        for (i in partList.indices) {
            val part = partList.get(i)
            val partView = IelPartItemView(CommonHelper.context)
            partView.setData(part)
            partView.onClickEvents = onClickEvents
            partViewMap.put(part.id, partView)
            // Parts after the first are preceded by a 60x12.5dp chain image with a 40dp bottom
            // margin, shifted like the parts.
            if (i != 0) {
                val imageView = AppCompatImageView(CommonHelper.context)
                val layoutParam = LinearLayout.LayoutParams(
                        DisplayUtils.dpToPx(CommonHelper.context, 60f),
                        DisplayUtils.dpToPx(CommonHelper.context, 12.5f)
                        )
                layoutParam.bottomMargin = DisplayUtils.dpToPx(this@IelPartListActivity, 40f)
                imageView.setImageResource(R.mipmap.nael_part_chain)
                parentLayout.addView(imageView, layoutParam)
                imageView.translationX = offset
                offset += -DisplayUtils.dpToPx(CommonHelper.context, 18f).toFloat()
            } else {
                // The first part is preceded by a 65x120dp balloon with a 120dp bottom margin, and
                // the balloon is not shifted.
                val imageView = AppCompatImageView(CommonHelper.context)
                val layoutParam = LinearLayout.LayoutParams(
                        DisplayUtils.dpToPx(CommonHelper.context, 65f),
                        DisplayUtils.dpToPx(CommonHelper.context, 120f)
                        )
                layoutParam.bottomMargin = DisplayUtils.dpToPx(CommonHelper.context, 120f)
                imageView.setImageResource(R.mipmap.nael_part_balloon)
                parentLayout.addView(imageView, layoutParam)
            }
            parentLayout.addView(partView)
            partView.bringToFront()
            partView.translationX = offset
            offset += -DisplayUtils.dpToPx(CommonHelper.context, 18f).toFloat()
        }
    }

    // Demo behaviour: both play paths mark the content as a demo, the take-course entry is shown,
    // and closing returns to IelListActivity.
    inner class DemoState(override val buyUrl: String) : IelLessonState {
        override fun playVideo(partId: String, status: Int, videoUrl: String) {
            reqPermission {
                startVideoActivity(partId, videoUrl, status, true)
                addDebugButton(partId)
            }
        }

        override fun playGame(partId: String, status: Int, gameUrl: String) {
            reqPermission {
                // The flag is appended with "&", so gameUrl is expected to already carry a query
                // string.
                this@IelPartListActivity.navigateToH5FullScreen("$gameUrl&isDemoLesson=1")
                addDebugButton(partId)
            }
        }

        override fun onTakeCourseClick() {
            navigateToBuyPage()
            // The tracking event is sent even when the buy URL is empty and no page opens.
            TrackHelper.sendGaEvent("新美语课", "购买课程", "part页按钮")
        }

        override fun finishActivity() {
            this@IelPartListActivity.finish()
            val intent = Intent(this@IelPartListActivity, IelListActivity::class.java)
            // IelListActivity is always opened with these fixed extras, whichever unit was open.
            intent.putExtra("unitId", "firstUnit")
            intent.putExtra("current_oritention", 1)
            startActivity(intent)
        }

        override fun refreshView(lessonName:String) {
            titleView.text = lessonName
            takeCourseLayout.visibility = View.VISIBLE
            takeCourseStar.flashAnimation()
        }

        private fun navigateToBuyPage() {
            // An empty URL opens nothing.
            if (buyUrl.isNotEmpty()) {
                this@IelPartListActivity.navigateToH5FullScreen(buyUrl)
            }
        }

        /**
         * Demo mode records no per-part event.
         */
        override fun sendGaEvent(partName: String) {
        }
    }

    // Purchased behaviour: no demo flags and a plain finish. onTakeCourseClick and sendGaEvent
    // come from IelLessonState's default implementations.
    inner class NormalState(override val buyUrl: String) : IelLessonState {
        override fun playVideo(partId: String, status: Int, videoUrl: String) {
            reqPermission {
                startVideoActivity(partId, videoUrl, status, false)
                addDebugButton(partId)
            }
        }

        override fun playGame(partId: String, status: Int, gameUrl: String) {
            reqPermission {
                this@IelPartListActivity.navigateToH5FullScreen(gameUrl)
                addDebugButton(partId)
            }
        }

        override fun finishActivity() {
            this@IelPartListActivity.finish()
        }

        override fun refreshView(lessonName:String) {
            titleView.text = lessonName
            takeCourseStar.clearAnimation()
            takeCourseLayout.visibility = View.GONE
        }
    }

    // Adds a PartDebugButton for the part. Its click unlocks the part locally and reports it
    // finished with the arguments 3 and 10. Code -10 goes to token expiry and code 0 runs the
    // completion steps; any other code is ignored. A network failure queues the same report
    // through addCompleteEvent.
    private fun addDebugButton(partId: String) {
        PartDebugButton(this).apply {
            addOnClickEvent {
                IelPartDataProvider.unlockPart(partId)
                LessonApiService.finishIelPart(partId, 3, 10).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result ->
                            if (result.code == -10) {
                                RemoteAuthManager.onTokenExpired()
                            } else if (result.code == 0) {
                                result.data?.apply {
                                    DadaEventHelper.post("refreash_userinfo")
                                }
                                IelPartLearnController.trySendCompleteEvent()
                                ToastHelper.toast("TEST: report lesson Complete")
                                // This invokes the callback registered in onCreate, which advances
                                // to the next part or the diary.
                                IelPartLearnController.onPartCompleted(partId)
                                // Finishes whichever activity ActivityTracker reports as current
                                // at that moment.
                                ActivityTracker.currentActivity?.finish()
                            }
                        }, object : NetworkErrorConsumer() {
                            override fun handleFail(e: ApiRequestException?) {
                                IelPartLearnController.addCompleteEvent(partId, 3, 10)
                            }
                        })
            }
            attachToWindow(partId)
        }
    }

    // The Disposable returned by subscribe is not kept, hence the suppression.
    @SuppressLint("CheckResult")
    private fun reqPermission(grantedCallBack: () -> Unit) {
        val permissionHelper = PermissionHelper(this)
        // The callback runs only when all three permissions are granted; otherwise the denial tip
        // is shown.
        permissionHelper.requestPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        grantedCallBack.invoke()
                    } else {
                        // At least one permission is denied
                        PermissionHelper.showPermissionDeniedTip(this, "", false)
                    }
                }
    }

    // isDemoLesson and status travel as extras for IelVideoActivity, and unitName is always the
    // same fixed string.
    private fun startVideoActivity(partId: String, videoUrl: String, status: Int, isDemoLesson: Boolean) {
        val intent = Intent(this@IelPartListActivity, IelVideoActivity::class.java)
        intent.putExtra("partId", partId)
        intent.putExtra("videoUrl", videoUrl)
        intent.putExtra("isDemoLesson", isDemoLesson)
        intent.putExtra("status", status)
        intent.putExtra("unitName", "第1周课程")
        startActivity(intent)
    }

    // Handed to every item view built in showLessonContent.
    private val onClickEvents = object : OnClickEvents {
        override fun onPrimaryContentClick(part: IelPart) {
            currentState.sendGaEvent(part.title.orEmpty())
            // Recorded before the screen launches, so the provider knows which part is active.
            IelPartDataProvider.currentPartId = part.id
            // Video parts must have a non-null primaryContent; game parts likewise need
            // secondaryContent.
            currentState.playVideo(part.id, part.status, part.primaryContent!!)
            // Runs at once, without waiting for the asynchronous permission result.
            IelPartLearnController.onPartStarted(part.id)
        }

        override fun onSecondaryContentClick(part: IelPart) {
            currentState.sendGaEvent(part.title.orEmpty())
            IelPartDataProvider.currentPartId = part.id
            currentState.playGame(part.id, part.status, part.secondaryContent!!)
            IelPartLearnController.onPartStarted(part.id)
        }

        override fun onLockedClick(part: IelPart) {
            // Locked parts only show a toast.
            ToastHelper.toast("学完前面的部分才能继续哦！")
        }
    }


    // Every finish, including demo close and debug completion, plays the slide animation and saves
    // unlock results for this lesson.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right)
        IelPartDataProvider.saveUnlockResult(lessonId)
    }

    // These error callbacks show nothing on this screen.
    override fun onTokenInvalid() {
    }

    override fun showErrorMessage(message: String) {
    }

    override fun showErrorMessageDialog(error: ApiResponseError) {
    }

    // Releases the presenter and the shared learn controller that onCreate reset.
    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        IelPartLearnController.onDestroy()
    }

}
