package com.torletec.zhuozan.baby

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.baby.main.widget.guide.GuideView
import com.torletec.zhuozan.framework.base.widget.env.EnvPreferenceFactory
import com.torletec.zhuozan.stub.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not one of the tests): Robolectric, as the phone, creates the
 * manifest's provider and opens the launcher activity against the stand-in server, follows it
 * (through the first-run guide pages) to the main screen, taps tab -Dstart.tab=N if asked, and saves what the screen shows in
 * target/start/ (screen.png and screen.txt, the view tree).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val server = StandInServer.start(0)
        val app = RuntimeEnvironment.getApplication()
        EnvPreferenceFactory(app).setCustomDomain(server.baseUrl())
        StandIn.startProviders()

        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val welcome = Robolectric.buildActivity(Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()
        // A first start shows the guide pages: tapped through, as a user does.
        StandIn.waitUntil { welcome.findViewById<View>(R.id.guidePager) != null }
        while (shadowOf(welcome).peekNextStartedActivity() == null) welcome.findViewById<ViewGroup>(R.id.guidePager).getChildAt(0).performClick()
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(welcome).nextStartedActivity).setup().get()
        StandIn.waitUntil { true }
        System.getProperty("start.tab")?.toInt()?.let {
            // A first start shows the home guide over the tabs: tapped through, as a user does.
            val decor = main.window.decorView as ViewGroup
            while (decor.getChildAt(decor.childCount - 1) is GuideView) {
                decor.getChildAt(decor.childCount - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
            }
            main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(it).performClick()
        }
        Thread.sleep(1000)
        StandIn.waitUntil { true }

        val decor = main.window.decorView
        val out = File("target/start").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(out, "screen.txt").writeText(tree(decor, ""))
        println("screen saved in " + out.absolutePath)
        server.stop()
    }

    private fun tree(view: View, indent: String): String {
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
        val text = (view as? android.widget.TextView)?.text?.let { " \"$it\"" } ?: ""
        val line = "$indent${view.javaClass.simpleName} $id${text}${if (view.isShown) "" else " (hidden)"}\n"
        return line + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).joinToString("") { tree(group.getChildAt(it), "$indent  ") } } ?: "")
    }
}
