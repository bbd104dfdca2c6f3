/*
 * Stores the server choice in the preferences named "DadaBabyEnv" and turns it into addresses: the
 * main and API domains come from the stored EnvType, or, for CUSTOM, both are the one typed
 * address. setCustomDomain writes the address, its history and the CUSTOM type in one edit.
 */
package com.torletec.zhuozan.framework.base.widget.env

import android.content.Context
import com.torletec.zhuozan.framework.base.provider.storage.BasePreference

/**
 * Which server the app uses: the chosen EnvType and, for CUSTOM, the typed address and the
 * addresses typed before.
 */
class EnvPreferenceFactory(context: Context) : BasePreference(context) {

    override val name = "DadaBabyEnv"

    private val envTypeKey = "envType"
    private val customDomainKey = "customDomain"
    private val customHistoryKey = "customHistory"

    /**
     * A stored value matching no EnvType name gives PRODUCTION.
     */
    fun getEnvType(): EnvType = EnvType.values().firstOrNull { it.name == getString2(envTypeKey) } ?: EnvType.PRODUCTION

    fun setEnvType(envType: EnvType) = setString(envTypeKey, envType.name)

    fun getCustomDomain(): String = getString2(customDomainKey)

    fun getCustomHistory(): Set<String> = sharedPreferences2.getStringSet(customHistoryKey, null) ?: emptySet()

    /**
     * Switches to CUSTOM at domain, e.g. "http://10.0.2.2:8080/".
     */
    fun setCustomDomain(domain: String) {
        val address = if (domain.endsWith("/")) domain else "$domain/"
        sharedPreferences2.edit()
                .putString(customDomainKey, address)
                .putStringSet(customHistoryKey, getCustomHistory() + address)
                .putString(envTypeKey, EnvType.CUSTOM.name)
                .apply()
    }

    fun getMainDomain(): String = getEnvType().let { if (it == EnvType.CUSTOM) getCustomDomain() else it.mainDomain }

    fun getApiDomain(): String = getEnvType().let { if (it == EnvType.CUSTOM) getCustomDomain() else it.apiDomain }
}
