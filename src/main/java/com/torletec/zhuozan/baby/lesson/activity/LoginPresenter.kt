/*
 * Runs the IEL unit map's server requests and passes their results to LoginContract.IelListView on
 * the main thread, with every subscription held in one CompositeDisposable that onDestroy
 * disposes. loadLevel fetches the level list and the syllabus in parallel, with failures kept
 * silent. loadUnits and refreshLevel share requestUnits, which stores the unit info in
 * IelUnitDataProvider and then calls the view. The flag unitsLoaded makes loadLevel reload the
 * units only after a first successful loadUnits. The learning report is fetched into a field that
 * getLearningReport returns.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.model.IelLevel
import com.torletec.zhuozan.baby.lesson.model.IelUnitInfo
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.api.LessonApiService
import com.torletec.zhuozan.baby.lesson.model.provider.IelUnitDataProvider
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException
import com.torletec.zhuozan.framework.base.provider.remote.RemoteAuthManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The presenter of the IEL unit map.
 */
class LoginPresenter(val view: LoginContract.IelListView) : LoginContract.IelListPresenter {
    private val disposable = CompositeDisposable()
    /**
     * Null until the level list first succeeds; onUnitInfoClicked hands it to the view as it is,
     * so the view may get null.
     */
    private var levels: MutableList<IelLevel>? = null
    private var learningReport: LearningReportRespData? = null
    private var reportDisposable: Disposable? = null
    /**
     * Set only when a loadUnits call succeeds, never reset.
     */
    private var unitsLoaded = false

    /**
     * The two requests are not ordered against each other. A code-0 response with null data sets
     * levels to null, while a failure leaves the old list.
     */
    override fun loadLevel(levelId: Int) {
        LessonApiService.getIelLevelList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        0 -> levels = it.data?.toMutableList()
                    }
                }, SilentErrorConsumer())
                .addTo(disposable)
        // The syllabus is replaced only on code 0 with data, so on any other response the previous
        // one stays.
        LessonApiService.getIelSyllabus(levelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it.code == 0) it.data?.let { syllabus -> IelUnitDataProvider.syllabusList = syllabus }
                }, SilentErrorConsumer())
                .addTo(disposable)
        // Example: loadLevel(3) before any loadUnits fetches only the levels and the syllabus;
        // once loadUnits(3) has succeeded, loadLevel(5) also calls loadUnits(5), which calls
        // initUnitState again.
        if (unitsLoaded) {
            loadUnits(levelId)
        }
    }

    override fun loadUnits(levelId: Int) {
        requestUnits(levelId) {
            unitsLoaded = true
            view.initUnitState()
        }
    }

    /**
     * Sends the same request as loadUnits but calls updateUnitData and leaves unitsLoaded as it
     * is.
     */
    override fun refreshLevel(levelId: Int) {
        requestUnits(levelId) { view.updateUnitData() }
    }

    /**
     * The loading dialog is closed on every response and on failure; a code-0 response with null
     * data does nothing further. Both callers ignore the info passed to onLoaded.
     */
    private fun requestUnits(levelId: Int, onLoaded: (IelUnitInfo) -> Unit) {
        view.showLoadingDialog()
        LessonApiService.getIelUnits(levelId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.closeLoadingDialog()
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        0 -> it.data?.let { info ->
                            IelUnitDataProvider.updateUnitInfo(info)
                            // The provider is updated before onLoaded, so the view reads the new
                            // unit info.
                            onLoaded(info)
                        }
                        else -> ToastHelper.toast(it.message)
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.closeLoadingDialog()
                        ToastHelper.toastRequestError(e)
                    }
                })
                .addTo(disposable)
    }

    override fun onUnitInfoClicked() {
        view.showLevelList(levels)
    }

    override fun selectUnit(unitId: String) {
        view.showLoadingDialog()
        // Sends IEL_LESSON_TYPE, and the box data goes to the view even when it is null.
        LessonApiService.pickBox(unitId, IEL_LESSON_TYPE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    view.closeLoadingDialog()
                    when (it.code) {
                        -10 -> RemoteAuthManager.onTokenExpired()
                        0 -> view.showPickBoxCompleteDialog(it.data)
                        else -> ToastHelper.toast(it.message)
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        view.closeLoadingDialog()
                        ToastHelper.toastRequestError(e)
                    }
                })
                .addTo(disposable)
    }

    /**
     * reportDisposable is removed from the composite, which also disposes it, so a reply to an
     * earlier call cannot replace the new report. The field stays null until this call's response
     * arrives.
     */
    override fun reportUnitState(userUnitId: String, onlyKeep: Boolean) {
        reportDisposable?.let { disposable.remove(it) }
        learningReport = null
        reportDisposable = LessonApiService.getIelLearningReport(userUnitId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    val report = it.data
                    when {
                        // The -10 check comes first, so an expired token never shows the report
                        // error.
                        it.code == -10 -> RemoteAuthManager.onTokenExpired()
                        it.code == 0 && report != null -> {
                            learningReport = report
                            if (!onlyKeep) view.showLearningReport(report)
                        }
                        !onlyKeep -> view.showLearningReportError()
                    }
                }, object : NetworkErrorConsumer() {
                    override fun handleFail(e: ApiRequestException?) {
                        if (!onlyKeep) view.showLearningReportError()
                    }
                })
                .addTo(disposable)
    }

    override fun getLearningReport(): LearningReportRespData? = learningReport

    override fun onDestroy() {
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }

    /**
     * Swallows failures, so a failed level or syllabus load shows no toast and leaves the old
     * values.
     */
    private class SilentErrorConsumer : NetworkErrorConsumer() {
        override fun handleFail(e: ApiRequestException?) {
        }
    }

    companion object {
        /**
         * The course type pickBox is told for the IEL boxes (the AEL map sends the default 0).
         */
        const val IEL_LESSON_TYPE = 2
    }
}
