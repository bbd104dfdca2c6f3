/*
 * Reads app metadata (channel id, label, version name, icon, orientation) through a process-wide
 * context that must be assigned before any call that omits a context argument. The getters that
 * take an optional context fall back to the stored one. Label, version and icon lookups catch
 * exceptions and return an empty string or 0. mainHandler lets other helpers post work to the main
 * thread.
 */
package com.torletec.zhuozan.framework.base.helper

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.meituan.android.walle.WalleChannelReader

@SuppressLint("StaticFieldLeak")
object CommonHelper {
	/**
	 * Reading this before it is assigned throws UninitializedPropertyAccessException.
	 */
	lateinit var context: Context

	val mainHandler by lazy { Handler(Looper.getMainLooper()) }

	/**
	 * Channel id from the Walle channel info, 1 when no channel info is present
	 */
	fun getChannelId(): Int? {
		var channel: Int? = 1

		val channelInfo = WalleChannelReader.getChannelInfo(context)

		if (channelInfo != null) {
			// Channel info without an "id" entry gives null rather than 1, and a non-numeric id
			// makes toInt throw.
			channel = channelInfo.extraInfo["id"]?.toInt()
		}

		return channel
	}

	@JvmStatic
	fun getAppName(context: Context? = null): String = (context ?: this.context).let {
		try {
			val pm = it.packageManager
			(pm.getApplicationLabel(it.applicationInfo) as String)
		} catch (e: Exception) {
			e.printStackTrace()
			""
		}
	}

	@JvmStatic
	fun getVersionName(context: Context? = null): String = (context ?: this.context).let {
		try {
			val appInfo = it.packageManager.getPackageInfo(it.packageName, 0)
			appInfo.versionName
		} catch (e: Exception) {
			e.printStackTrace()
			""
		}
	}

	@JvmStatic
	fun getIcon(context: Context? = null) = (context ?: this.context).let {
		val pm = it.packageManager

		// A failed lookup or a null icon both end as 0 through the trailing elvis.
		try {
			val packageInfo = pm.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA)
			packageInfo?.icon
		} catch (e: Exception) {
			e.printStackTrace()
			null
		} ?: 0
	}

	@JvmStatic
	fun getScreenOrientation(context: Context? = null) = (context ?: this.context).let {
		it.resources.configuration.orientation
	}
}
