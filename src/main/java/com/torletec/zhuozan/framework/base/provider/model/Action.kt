package com.torletec.zhuozan.framework.base.provider.model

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
        val params: ActionParams?)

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
        val buyUrl: String?)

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
 * One entry of an ActionPage; label "hot" or "new" marks it.
 */
data class ActionItem(
        val title: String?,
        val subTitle: String?,
        val desc: String?,
        val imgUrl: String?,
        val leftBottomLabel: String?,
        val label: String?,
        val tags: List<String>?,
        val obj: Any?,
        val action: Action) {

    fun isHot() = label == "hot"

    fun isNew() = label == "new"
}
