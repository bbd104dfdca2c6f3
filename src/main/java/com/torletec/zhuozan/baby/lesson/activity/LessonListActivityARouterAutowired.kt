/*
 * Fills LessonListActivity.unitId from the intent's "unitId" string extra when ARouter injects the
 * activity. onCreate calls inject before reading that field.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `LessonListActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as LessonListActivity
                substitute.unitId = substitute.intent.getStringExtra("unitId")

    }
}
