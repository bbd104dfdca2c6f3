/*
 * Stores one IelExerciseInfo per part as a Gson JSON string in a preference file that belongs to
 * one user, using the part id as the key. Saving, loading and removing all build the key through
 * genSpKey, so a part id written by one method is found by the others. Loading never returns null.
 */
package com.torletec.zhuozan.framework.base.provider.storage

import android.content.Context
import android.util.Log
import com.torletec.zhuozan.framework.base.provider.model.IelExerciseInfo
import com.google.gson.Gson

/**
 * store iel exercise info of each part into SharedPreferences
 * @param uid user id the preference file belongs to
 * @param context Context object
 */
class IelPreference(uid: String, context: Context) : BasePreference(context) {

    /**
     * Each uid gets its own file, so exercise info is not shared between users; uid "42" gives
     * "dada_iel_42".
     */
    override val name: String = "dada_iel_" + uid

    fun saveIelExerciseInfo(partId: String, ielExerciseInfo: IelExerciseInfo) {
        val jsonStr = Gson().toJson(ielExerciseInfo)
        val spKey = genSpKey(partId)
        setString(spKey, jsonStr)
    }

    fun getIelExerciseInfo(partId: String): IelExerciseInfo {
        val json = getString2(genSpKey(partId))

        // A blank or absent value gives an info object with an empty map, not null.
        if (json.isNullOrBlank()) {
            return IelExerciseInfo(HashMap())
        }

        return Gson().fromJson(json, IelExerciseInfo::class.java).apply {
            // JSON that lacks this field leaves it null after Gson parses it, so the null is
            // logged and replaced with an empty map.
            if (this.ielExerciseInfo == null) {
                Log.e("IelPreference", "ielExerciseInfo json maybe error:$json")
                this.ielExerciseInfo = HashMap()
            }
        }
    }

    fun removeInfo(partId: String) {
        removeData(genSpKey(partId))
    }

    /**
     * Part "p3" maps to the key "iel_exercise_info_p3".
     */
    private fun genSpKey(partId: String): String = "iel_exercise_info_" + partId
}
