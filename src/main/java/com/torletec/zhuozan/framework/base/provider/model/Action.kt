package com.torletec.zhuozan.framework.base.provider.model

import java.io.Serializable

/**
 * What a tap on a server-given item does: type names the kind, the rest are its arguments.
 */
data class Action(
        val type: String?,
        val title: String?,
        val targetUrl: String?,
        val api: String?,
        val path: String?,
        val moduleName: String?,
        val params: ActionParams?,
        val actApi: String? = null) : Serializable

data class ActionParams(
        val course: String?,
        val wxMpId: String?,
        val path: String?,
        val postId: String?,
        val categoryId: String?,
        val unitId: String?,
        val levelId: String?,
        val lessonId: String?,
        val lessonName: String?,
        val demo: Boolean?,
        val buyUrl: String?) : Serializable

/**
 * The answer to an action API: a dialog to confirm first, or an action to run at once.
 */
data class ActionDialog(
        val dialog: Boolean,
        val title: String?,
        val desc: String?,
        val button: String?,
        val action: Action)

/**
 * A popup page of actions.
 */
data class ActionPage(val items: List<ActionItem>?, val action: Action?)

/**
 * One entry of an ActionPage; label "hot" or "new" marks it. In a grouped page
 * (gridVertWithLabel) an entry is a group: its title is the label and items its entries; a blank
 * ActionItem() pads a group.
 */
data class ActionItem(
        val title: String? = null,
        val subTitle: String? = null,
        val desc: String? = null,
        val imgUrl: String? = null,
        val leftBottomLabel: String? = null,
        val label: String? = null,
        val tags: List<String>? = null,
        val obj: Any? = null,
        val action: Action? = null,
        var items: List<ActionItem>? = null) {

    fun isHot() = label == "hot"

    fun isNew() = label == "new"
}
