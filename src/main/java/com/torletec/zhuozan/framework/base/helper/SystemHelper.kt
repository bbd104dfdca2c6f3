/*
 * Maps the device manufacturer to a fixed set of names, computed on first read and cached.
 */
package com.torletec.zhuozan.framework.base.helper

import android.os.Build
import java.util.Locale

/**
 * 操作系统相关信息
 */
object SystemHelper {
	/**
	 * Empty means not yet computed; every branch below yields a non-empty name, so it is computed
	 * once.
	 */
	private var cachedOsType = ""

	val osType: String get() {
		if (cachedOsType != "") {
			return cachedOsType
		}

		// Upper-casing with Locale.ROOT lets "Xiaomi" match "XIAOMI"; any unlisted manufacturer
		// becomes "UNKNOWN".
		cachedOsType = when (Build.MANUFACTURER.toUpperCase(Locale.ROOT)) {
			"XIAOMI" -> "XIAOMI"
			"MEIZU" -> "MEIZU"
			"LGE" -> "LGE"
			"SAMSUNG" -> "SAMSUNG"
			"HUAWEI" -> "HUAWEI"
			"VIVO" -> "VIVO"
			"SMARTISAN" -> "SMARTISAN"
			"OPPO" -> "OPPO"
			"SONY" -> "SONY"
			"HTC" -> "HTC"
			"NUBIA" -> "NUBIA"
			"360" -> "360"
			else -> "UNKNOWN"
		}

		return cachedOsType
	}
}
