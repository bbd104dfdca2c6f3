/*
 * Bottom sheet whose two choices each start an activity for result on the given support Fragment
 * and then close the sheet. The fragment's onActivityResult tells the two apart by request code.
 * The camera file path is fixed, so each capture overwrites the previous camera.jpg in the cache's
 * photo folder.
 */
package com.torletec.zhuozan.baby.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.FileProvider
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.torletec.zhuozan.baby.R
import java.io.File

/**
 * Bottom sheet to take a photo (request 1, written to [cameraPhotoPath]) or pick one from the
 * gallery (request 2); [fragment] gets the result.
 */
class BottomPhotoDialog(activity: Activity, fragment: Fragment) : Dialog(activity, R.style.PhotoDialog) {

    /**
     * mkdirs runs when the dialog is built, so the photo folder exists before the camera app
     * writes into it.
     */
    val cameraPhotoPath: String = File(File(activity.cacheDir, "photo").apply { mkdirs() }, "camera.jpg").path

    init {
        setContentView(R.layout.dialog_bottom_photo)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<View>(R.id.cameraView).setOnClickListener {
            // The authority is the package name plus ".fileProvider"; getUriForFile throws unless
            // a FileProvider with that authority is declared and covers the cache photo folder.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileProvider", File(cameraPhotoPath))
            // The write-grant flag lets the camera app write the picture through the content URI.
            fragment.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1)
            dismiss()
        }
        findViewById<View>(R.id.galleryView).setOnClickListener {
            fragment.startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 2)
            dismiss()
        }
        findViewById<View>(R.id.cancelView).setOnClickListener { dismiss() }
    }
}
