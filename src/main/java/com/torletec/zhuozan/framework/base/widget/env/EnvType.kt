package com.torletec.zhuozan.framework.base.widget.env

/**
 * The servers the app can talk to. CUSTOM, last, is a server address typed in
 * EnvCustomDialogFragment and kept by EnvPreferenceFactory.
 */
enum class EnvType(val description: String, val mainDomain: String, val apiDomain: String, private val sensorsDataDomain: String) {
    PRODUCTION("正式环境", "https://baby.example.com/", "https://api.baby.example.com/", "https://sa.baby.example.com/sa?project=production"),
    TEST("测试环境", "https://test.baby.example.com/", "https://test-api.baby.example.com/", "https://sa.baby.example.com/sa?project=default"),
    CUSTOM("自定义环境", "", "", "https://sa.baby.example.com/sa?project=default");

    fun getSensorsDataDoMain() = sensorsDataDomain
}
