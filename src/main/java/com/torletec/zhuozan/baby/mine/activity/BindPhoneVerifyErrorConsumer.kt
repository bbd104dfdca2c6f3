/*
 * Network error handler for the phone-binding request; its failure hook has an empty body, so
 * failures get no handling here.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class BindPhoneVerifyErrorConsumer : NetworkErrorConsumer() {

    override fun handleFail(e: ApiRequestException?) {
    }
}
