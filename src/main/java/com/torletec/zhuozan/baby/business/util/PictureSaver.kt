/*
 * Loads the image at a URL into a Bitmap with Glide on an IO thread, inserts it into the device's
 * image media store and shows a toast on the main thread. Any exception from the load or the
 * insert, including a null insert result, goes to the failure toast.
 */
package com.torletec.zhuozan.baby.business.util

import android.graphics.Bitmap
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Saves a picture from the web into the phone's gallery and says how it went.
 */
object PictureSaver {

    fun savePicture(url: String) {
        Observable.fromCallable {
            val context = CommonHelper.context
            // submit() starts a load that is not tied to any view. get() below blocks this IO
            // thread until the bitmap arrives or the load fails, which is why the work runs under
            // Schedulers.io().
            val target = Glide.with(context).asBitmap().load(url).submit()
            try {
                val bitmap: Bitmap = target.get()
                // insertImage returns the new content URI as a string, or null when it stores
                // nothing. The null is turned into an exception so it reaches the failure toast
                // and not the success one.
                MediaStore.Images.Media.insertImage(context.contentResolver, bitmap,
                        "IMG_${System.currentTimeMillis()}", null) ?: throw IllegalStateException("not saved")
            } finally {
                // Releases the Glide target whether or not the insert succeeded, so the request
                // does not keep holding the bitmap.
                Glide.with(context).clear(target)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ ToastHelper.toast(R.string.picture_save_succeed) },
                        { ToastHelper.toast(R.string.picture_save_failed) })
    }
}
