/*
 * Wraps a no-argument callback as an RxJava string Consumer, running it on each emission and
 * ignoring the value.
 */
package com.torletec.zhuozan.baby.lesson

import io.reactivex.functions.Consumer

class ActionConsumer<T>(val action:()->Unit):Consumer<String>{
    override fun accept(t: String?) {
        action()
    }

}
