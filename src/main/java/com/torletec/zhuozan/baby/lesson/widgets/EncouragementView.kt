/*
 * Shows an encouragement effect. As soon as the view is constructed, it inflates its layout, plays
 * a sound and starts an SVGA animation in svgaView, before it is added anywhere. attachToWindow
 * and detachFromWindow add and remove it on the host activity's decor view. The no-argument a() in
 * the animation callback detaches the view and then calls onEncouragementComplete.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.ext.startSvag
import com.torletec.zhuozan.baby.lesson.sound.SoundPlayer
import com.opensource.svgaplayer.a_2
import kotlinx.android.synthetic.main.layout_encouragement_view.view.*

class EncouragementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
  // The casts require the constructing context to be an AppCompatActivity whose decor view is a
  // FrameLayout.
  private val contentLayout = (context as AppCompatActivity).window.decorView as FrameLayout
  
  var onEncouragementComplete : (() -> Unit)? = null
  
  init {
    View.inflate(context, R.layout.layout_encouragement_view, this)
    setupView()
  }
  
  fun attachToWindow(){
    contentLayout.addView(this)
  }
  
  fun detachFromWindow(){
    contentLayout.removeView(this)
  }
  
  fun setupView(){
    SoundPlayer.play(R.raw.iel_encouragement_sound)
    svgaView.startSvag("iel_encouragement.svga",1,object :a_2{
      override fun a() {
        detachFromWindow()
        // Detaching first means the listener runs after the view has already left the decor view.
        onEncouragementComplete?.invoke()
      }
      override fun a(i: Int, d: Double) {}
      override fun b() {}
    })
  }
}
