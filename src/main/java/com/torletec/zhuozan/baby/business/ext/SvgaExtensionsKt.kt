/*
 * Parses an SVGA asset by name on a new thread and starts it on this view once parsing completes.
 */
package com.torletec.zhuozan.baby.business.ext

import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlin.concurrent.thread

fun SVGAImageView.startSvag(assetName : String, loops : Int, svgaCallback: SVGACallback? = null) {
    // 读取本地文件需要放到子线程中执行
    val svgaParser = SVGAParser(context)
    // The parser is created on the caller's thread; only the parse call runs in the new thread.
    thread {
        svgaParser.parse(assetName, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // Sets up the view with loop count, entity and callback before calling c().
                videoItem.antiAlias = true
                this@startSvag.setLoops(loops)
                this@startSvag.setVideoItem(videoItem)
                this@startSvag.setCallback(svgaCallback)
                this@startSvag.c()
            }

            override fun onError() {

            }
        })
    }
}
