// Stand-in for SVGAPlayer's animation callback, under its obfuscated name a_2 as the app
// implements it: a() finished, a(frame, percentage) step, b() paused. SVGACallback names the same.
package com.opensource.svgaplayer

interface a_2 {
    fun a()
    fun a(frame: Int, percentage: Double)
    fun b()
}

typealias SVGACallback = a_2
