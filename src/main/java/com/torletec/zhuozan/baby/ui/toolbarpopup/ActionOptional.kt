/*
 * Wraps a nullable value; isNotEmpty reports whether it is non-null.
 */
package com.torletec.zhuozan.baby.ui.toolbarpopup

class ActionOptional<out T>(private var optional: T?) {
  fun isNotEmpty(): Boolean = optional != null

  fun get(): T? {
    return optional
  }
}
