package com.torletec.zhuozan.baby

/**
 * A view drawn by DecoratedViewUseSurface, told when the surface takes it on and lets it go.
 */
interface ISurfaceView {
    fun attach()

    fun detach()
}
