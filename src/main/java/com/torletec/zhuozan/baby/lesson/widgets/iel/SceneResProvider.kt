package com.torletec.zhuozan.baby.lesson.widgets.iel

import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.BoxState

/**
 * The pictures and colours of an IEL map scene (IelUnit.sceneType).
 */
interface SceneResProvider {
    /**
     * The page background; transitionFrame is the page leading into the next scene.
     */
    fun getBackgroundResId(position: Int, transitionFrame: Boolean): Int

    fun roadImage(): Int

    fun lockedCoverResId(): Int

    fun bubbleTitleColor(): Int

    fun bubbleBackground(): Int

    fun boxImage(state: BoxState): Int

    /**
     * The repeating background of the part list of a lesson of this scene.
     */
    fun partListBackground(): Int
}

class SceneResProviderManager private constructor() {

    /**
     * Every scene draws with the same pictures here.
     */
    fun getSceneResProvider(sceneType: Int): SceneResProvider = DefaultSceneResProvider

    private object DefaultSceneResProvider : SceneResProvider {
        override fun getBackgroundResId(position: Int, transitionFrame: Boolean) =
                if (transitionFrame) R.mipmap.iel_scene_bg_transition else R.mipmap.iel_scene_bg

        override fun roadImage() = R.mipmap.iel_scene_road

        override fun lockedCoverResId() = R.mipmap.iel_scene_locked_cover

        override fun bubbleTitleColor() = R.color.iel_scene_bubble_title

        override fun bubbleBackground() = R.mipmap.iel_scene_bubble_bg

        override fun boxImage(state: BoxState) = when (state) {
            BoxState.LOCKED -> R.mipmap.iel_box_locked
            BoxState.UNLOCKED -> R.mipmap.iel_box_unlocked
            BoxState.COMPLETED -> R.mipmap.iel_box_completed
        }

        override fun partListBackground() = R.mipmap.iel_scene_part_list_bg
    }

    companion object {
        val instance by lazy { SceneResProviderManager() }
    }
}
