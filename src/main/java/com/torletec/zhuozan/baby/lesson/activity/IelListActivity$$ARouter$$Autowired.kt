/*
 * Copies the "levelId" string extra of the launching intent into IelListActivity.intentLevelId
 * when ARouter's inject is called with that activity, after looking up the router's
 * SerializationService.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `IelListActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        // The cast throws ClassCastException if inject is given any other target.
        val substitute = target as IelListActivity

        substitute.intentLevelId = substitute.intent.getStringExtra("levelId")

    }
}
