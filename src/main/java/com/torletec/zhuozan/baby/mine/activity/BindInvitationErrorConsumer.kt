/*
 * Overrides the failure hook with an empty body, so failed invitation binds get no extra handling
 * here.
 */
package com.torletec.zhuozan.baby.mine.activity

import com.torletec.zhuozan.framework.base.network.NetworkErrorConsumer
import com.torletec.zhuozan.framework.base.provider.model.ApiRequestException

class BindInvitationErrorConsumer : NetworkErrorConsumer() {
    override fun handleFail(e: ApiRequestException?) {

    }

}
