/*
 * Caches the main page JSON through the database helper, and turns objects into JSON with Gson.
 */
package com.torletec.zhuozan.framework.base.provider.storage

import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.google.gson.Gson

object LocalStorageProvider {
    /**
     * The helper is fetched once, when this object is first used, from CommonHelper's application
     * context, so that context must be set before then.
     */
    private val databaseHelper = BabyDatabaseOpenHelper.getInstance(CommonHelper.context.applicationContext)

    fun cacheMainPageData(json: String?) {
        // A null argument skips the save entirely.
        json?.apply {
            databaseHelper.saveMainPage(json)
        }
    }

    fun getCachedMainPage(): String {
        return databaseHelper.mainPageCache
    }

    // Serializes the given object to json.
    fun parseListToJson(obj: Any): String? {
        // if serialization fails, no crash, just return null
        return try {
            val gson = Gson()
            gson.toJson(obj)
        } catch (e: Exception) {
            null
        }
    }

}
