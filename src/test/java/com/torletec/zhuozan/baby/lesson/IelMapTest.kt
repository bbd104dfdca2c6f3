package com.torletec.zhuozan.baby.lesson

import android.content.Intent
import android.support.v4.view.ViewPager
import android.widget.LinearLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.lesson.activity.IelListActivity
import com.torletec.zhuozan.baby.lesson.activity.IelPartListActivity
import com.torletec.zhuozan.baby.lesson.activity.IelVideoContract
import com.torletec.zhuozan.baby.lesson.activity.IelVideoPresenter
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelPartItemView
import com.torletec.zhuozan.framework.base.provider.model.ApiResponseError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The 新美语课 map (/page/home/IELLessonMap) against the stand-in: the parts' finish reports open
 * the next lesson, and a part keeps only the coins left to win.
 */
@RunWith(RobolectricTestRunner::class)
class IelMapTest {

    @Before
    fun setUp() = StandIn.use()

    /** The interactive video's own presenter reports the part finished. */
    private fun finishPart(partId: String, coin: Int): IelReportData {
        var report: IelReportData? = null
        IelVideoPresenter(object : IelVideoContract.View {
            override fun startLesson() {}
            override fun onDownloadStarted() {}
            override fun onDownloadProgressChanged(currentBytes: Long?, totalBytes: Long?) {}
            override fun onDownloadCompleted() {}
            override fun showNetworkTrafficDialog(callback: () -> Unit) {}
            override fun onReportCompleteFinished(star: Int, res: IelReportData) { report = res }
            override fun onError(errorMsg: String) {}
            override fun showErrorMessage(message: String) {}
            override fun showErrorMessageDialog(error: ApiResponseError) {}
        }).reportComplete(partId, 3, coin)
        StandIn.waitUntil { report != null }
        return report!!
    }

    @Test
    fun finishingALessonsPartsOpensTheNextLesson() {
        StandIn.signInNewAccount("13700000321")
        val map = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.adapter?.count == 1 }
        assertTrue(pager.findViewWithTag<IelLessonView>("il1").shouldShowBubbleView())
        assertFalse(pager.findViewWithTag<IelLessonView>("il2").shouldShowBubbleView())

        assertEquals(20, finishPart("ip11", 20).gotCoinNum)
        finishPart("ip12", 5)
        map.pause().resume()
        StandIn.waitUntil { pager.findViewWithTag<IelLessonView>("il2")?.shouldShowBubbleView() == true }
        // Only what is left of the part's 30 coins is given again.
        assertEquals(10, finishPart("ip11", 20).gotCoinNum)
    }

    @Test
    fun aLessonOpenedFromTheMapShowsItsPartsAndOnlyTheNextOneOpens() {
        StandIn.signInNewAccount("13700000323")
        val map = Robolectric.buildActivity(IelListActivity::class.java, Intent().putExtra("levelId", 8)).setup()
        val pager = map.get().findViewById<ViewPager>(R.id.viewPager)
        StandIn.waitUntil { pager.adapter?.count == 1 }
        pager.findViewWithTag<IelLessonView>("il1").performClick()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        StandIn.waitUntil { app.peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(IelPartListActivity::class.java, app.nextStartedActivity).setup().get()
        val list = screen.findViewById<LinearLayout>(R.id.parentLayout)
        StandIn.waitUntil { (0 until list.childCount).count { list.getChildAt(it) is IelPartItemView } == 2 }
        val parts = (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<IelPartItemView>()
        parts[1].performClick()
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("学完前面的部分才能继续哦！", ShadowToast.getTextOfLatestToast())
    }
}
