/*
 * Walks one new account through changing its avatar. The test opens the mine tab and passes the
 * grown-up check, answers the gallery pick and crop intents by hand, then waits for the upload to
 * reach the stored account. The picked picture is a PNG copied from the server stubs into the
 * cache dir. The end checks compare the server's `headUrl` with the one in `AccountManagerImpl`
 * and fetch the image from it.
 */
package com.torletec.zhuozan.baby.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.StandIn
import com.torletec.zhuozan.baby.main.activity.MainActivity
import com.torletec.zhuozan.framework.base.account.AccountManagerImpl
import com.torletec.zhuozan.framework.base.provider.remote.ApiService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The avatar on the mine tab: picked from the gallery, cropped, uploaded and kept.
 */
@RunWith(RobolectricTestRunner::class)
class ChangeAvatarTest {

    @Before
    fun setUp() = StandIn.use()

    @After
    fun tearDown() = StandIn.close()

    @Test
    fun aPickedPictureIsCroppedUploadedAndShownAsTheAvatar() {
        StandIn.signInNewAccount("13500000041")
        val app = RuntimeEnvironment.getApplication()
        // Storage and camera are granted up front, so the picture flow meets no permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab child 3 is the mine tab, and its fragment is then looked up as `MineFragment`.
        main.findViewById<ViewGroup>(R.id.linearGroup).getChildAt(3).performClick()
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }
        // Taps wait until `babyInfo` is visible on the mine fragment.
        StandIn.waitUntil { mine.view!!.findViewById<View>(R.id.babyInfo).visibility == View.VISIBLE }

        mine.view!!.findViewById<View>(R.id.avatar).performClick()
        // The current dialog is kept so the wait can tell by identity (`!==`) when the next dialog
        // has replaced it.
        val check = ShadowDialog.getLatestDialog()
        StandIn.passGrownUpCheck()
        StandIn.waitUntil { ShadowDialog.getLatestDialog() !== check }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.galleryView).performClick()

        val pick = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        val picture = File(app.cacheDir, "picked.png")
        // The path is relative to the working directory. `Files.copy` throws if `picked.png`
        // already exists.
        Files.copy(Paths.get("../stubs/server/art/menu-icon.png"), picture.toPath())
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        val crop = shadowOf(main).nextStartedActivity
        assertEquals("com.android.camera.action.CROP", crop.action)
        // The crop result carries no data intent.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null)
        // Idling the main looper runs the work queued by the two results before the upload is
        // awaited.
        shadowOf(Looper.getMainLooper()).idle()

        // `headUrl` stays empty in the stored account until the upload's result is written there.
        StandIn.waitUntil { AccountManagerImpl.getAccountUserInfo()!!.headUrl.isNotEmpty() }
        val headUrl = ApiService.getMyUserInfo().blockingFirst().data!!.headUrl
        assertEquals(headUrl, AccountManagerImpl.getAccountUserInfo()!!.headUrl)
        assertTrue(URL(headUrl).readBytes().isNotEmpty())
    }
}
