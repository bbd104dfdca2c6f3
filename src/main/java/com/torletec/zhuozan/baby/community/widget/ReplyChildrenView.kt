/*
 * Renders one child reply from a ReplyDetail into an inflated layout: a circular avatar, the user
 * name, the date and the reply body. The body is text or a voice button, chosen for each content
 * entry. All entries write to the same two views, so the last handled entry decides what stays
 * visible. A voice entry fetches its file through VoiceCacheHelper on every click and plays it
 * once the path arrives.
 */
package com.torletec.zhuozan.baby.community.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.util.VoiceCacheHelper
import com.torletec.zhuozan.baby.community.model.ReplyDetail
import com.torletec.zhuozan.framework.base.image.ImageLoader
import com.torletec.zhuozan.framework.base.image.ImageOptions
import kotlinx.android.synthetic.main.layout_community_reply_children.view.*
import java.io.File

/**
 *
 * Reply children view
 */
class ReplyChildrenView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Circle-crop options used only for the avatar.
     */
    private val imageLoaderConfig = ImageOptions.Builder().circleCrop(true).build()

    init {
        // Attaches the inflated layout to this view, so the synthetic view references used in
        // setupData resolve against it.
        LayoutInflater.from(context).inflate(R.layout.layout_community_reply_children, this, true)
    }

    fun setupData(detail: ReplyDetail) {
        // avatarUrl must not be null, or `!!` throws here.
        ImageLoader.load(detail.avatarUrl!!, childrenHeadView, imageLoaderConfig)
        childrenNameView.text = detail.userName
        childrenReplyDate.text = detail.createdAt

        // With null contents the body views keep their inflated state. Entries without a type are
        // skipped, and unknown types match no branch and change nothing.
        detail.contents?.forEach { replyContent ->
            val type = replyContent.type ?: return@forEach

            when (type) {
                "audio" -> {
                    // a voice reply without a duration ends the whole setup
                    replyContent.duration ?: return
                    childrenReplyContent.visibility = View.GONE
                    childrenVoiceBtn.visibility = View.VISIBLE
                    childrenVoiceBtn.setVoiceDuration(replyContent.duration)
                    // Each click loads the voice again. content must not be null, or `!!` throws
                    // on click. onSaveSucceed hands over the file path (cached or just
                    // downloaded) and starts playback.
                    childrenVoiceBtn.setOnClickListener {
                        // cache voice and play
                        VoiceCacheHelper.loadVoice(replyContent.content!!, object : VoiceCacheHelper.VoiceSavedListener {
                            override fun onPrepared() {
                            }

                            override fun onSaveSucceed(file: File) {
                                childrenVoiceBtn.setVoicePath(file.path)
                                childrenVoiceBtn.startPlay()
                            }
                        })
                    }
                }
                "text" -> {
                    // A text entry shows its content and hides the voice button, the reverse of
                    // the audio branch.
                    childrenReplyContent.visibility = View.VISIBLE
                    childrenReplyContent.text = replyContent.content
                    childrenVoiceBtn.visibility = View.GONE
                }
            }
        }
    }

}
