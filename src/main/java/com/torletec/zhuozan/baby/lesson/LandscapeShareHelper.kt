package com.torletec.zhuozan.baby.lesson

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.torletec.zhuozan.baby.lesson.activity.EnsureLandscapeActivity
import com.torletec.zhuozan.framework.base.share.CommonShareHelper
import com.torletec.zhuozan.framework.base.share.SharePlatformDialog

/**
 * Shares from the landscape lesson screens: the platform is picked here, and the share itself runs
 * in EnsureLandscapeActivity, which hands the result to the callback registered under its id.
 * The callback gets success, code, platform name and title, as CommonShareHelper's does.
 */
class LandscapeShareHelper(private val activity: Activity) {

    /**
     * Shares a web page (linkUrl, with imageUrl as its thumbnail).
     */
    fun share(platforms: Array<Int>, title: String, description: String, imageUrl: String, linkUrl: String,
              callback: ((Boolean, Int, String, String) -> Unit)?) {
        pickPlatform(platforms, callback) { platform -> WebUrlShareData(platform, title, description, linkUrl, imageUrl) }
    }

    /**
     * Shares a picture.
     */
    fun shareImage(platforms: Array<Int>, title: String, description: String, imageUrl: String,
                   callback: ((Boolean, Int, String, String) -> Unit)?) {
        pickPlatform(platforms, callback) { platform -> ImgShareData(platform, title, description, imageUrl) }
    }

    private fun pickPlatform(platforms: Array<Int>, callback: ((Boolean, Int, String, String) -> Unit)?,
                             data: (Int) -> Parcelable) {
        val dialog = SharePlatformDialog(activity, platforms)
        dialog.onPlatformSelect = { platform ->
            val callbackId = callback?.let { register(it) }
            activity.startActivity(Intent(activity, EnsureLandscapeActivity::class.java)
                    .putExtra("BUNDLE_SHARE_DATA_KEY", data(platform))
                    .putExtra("BUNDLE_SHARE_CALLBACK_KEY", callbackId))
        }
        dialog.setOnDismissListener { callback?.invoke(false, CommonShareHelper.DIMISS_DIALOG, "", "") }
        dialog.show()
    }

    data class WebUrlShareData(val platform: Int, val title: String, val description: String, val url: String, val imageUrl: String) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "",
                parcel.readString() ?: "", parcel.readString() ?: "")

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(platform)
            parcel.writeString(title)
            parcel.writeString(description)
            parcel.writeString(url)
            parcel.writeString(imageUrl)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<WebUrlShareData> {
            override fun createFromParcel(parcel: Parcel) = WebUrlShareData(parcel)
            override fun newArray(size: Int) = arrayOfNulls<WebUrlShareData>(size)
        }
    }

    data class ImgShareData(val platform: Int, val title: String, val description: String, val imageUrl: String) : Parcelable {

        constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "",
                parcel.readString() ?: "")

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(platform)
            parcel.writeString(title)
            parcel.writeString(description)
            parcel.writeString(imageUrl)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<ImgShareData> {
            override fun createFromParcel(parcel: Parcel) = ImgShareData(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ImgShareData>(size)
        }
    }

    companion object {
        private val callbacks = HashMap<String, (Boolean, Int, String, String) -> Unit>()
        private var nextId = 0

        private fun register(callback: (Boolean, Int, String, String) -> Unit): String {
            val id = "share_${nextId++}"
            callbacks[id] = callback
            return id
        }

        /**
         * Takes the callback registered under id out of the map, so it does not outlive its share.
         * The share screen keeps it for every code its share reports.
         */
        fun getCallback(id: String): ((Boolean, Int, String, String) -> Unit)? = callbacks.remove(id)
    }
}
