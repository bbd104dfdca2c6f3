/*
 * Shares an image or a web page to one of up to five social platforms through the Bilibili
 * socialize share library, and reports each outcome through one optional callback. The public
 * methods take an array of platform ids. A single id shares at once, while any other count opens a
 * SharePlatformDialog whose selection runs the same single-platform path. Every path converts the
 * id with toSocializeMedia, builds a share param and ends in shareToPlatform, which turns library
 * callbacks into shareCallback calls.
 */
package com.torletec.zhuozan.framework.base.share

import android.app.Activity
import com.bilibili.socialize.share.core.BiliShareConfiguration
import com.bilibili.socialize.share.core.SocializeMedia
import com.bilibili.socialize.share.core.a_2
import com.bilibili.socialize.share.core.b_2
import com.bilibili.socialize.share.core.shareparam.BaseShareParam
import com.bilibili.socialize.share.core.shareparam.ShareImage
import com.bilibili.socialize.share.core.shareparam.ShareParamImage
import com.bilibili.socialize.share.core.shareparam.ShareParamWebPage
import com.torletec.zhuozan.framework.base.helper.CommonHelper

class CommonShareHelper(private val activity: Activity) {
    companion object {
        /**
         * These are the ids that toSocializeMedia understands. The second array leaves out 5,
         * which maps to QZONE.
         */
        val ALL_PLATFORM = arrayOf(1, 2, 3, 4, 5)
        val ALL_PLATFORM_EXCLUDE_QZONE = arrayOf(1, 2, 3, 4)

        /**
         * For this id, every share path replaces the description with the title followed by the
         * Weibo text.
         */
        val WEIBO_PLATFORM = 3

        /**
         * Codes sent as the Int argument of shareCallback next to the library's own codes:
         * CANCEL_CODE from the b callback, DIMISS_DIALOG when the platform dialog closes, and
         * SHARE_START_CODE from the one-argument a callback.
         */
        val CANCEL_CODE = -250

        val DIMISS_DIALOG = 100

        val SHARE_START_CODE = 101

        val ERROR_IMAGE = -242

        fun initConfig(sinaAppKey: String, sinaRedirectUrl: String, qqAppId: String, wechatAppId: String) {
            // Passes the Weibo key and redirect URL, the QQ app id and the WeChat app id to the
            // BiliShareConfiguration builder, using the context from CommonHelper. The result goes
            // to the same a_2.a() entry that shareToPlatform calls.
            a_2.a().a(BiliShareConfiguration.a_2(CommonHelper.context)
                    .a(sinaAppKey, sinaRedirectUrl, null)
                    .a(qqAppId)
                    .b(wechatAppId)
                    .a())
        }
    }

    /**
     * Arguments are a flag, a code, the platform's display name and the title. The flag is true
     * only from the a(c, i) callback. When this is null, every event is ignored.
     */
    var shareCallback: ((Boolean, Int, String, String) -> Unit)? = null

    fun shareImage(platforms: Array<Int>, shareImage: String, shareTitle: String, shareContent: String, shareWeibo: String?) {
        // Only an array of exactly one id skips the dialog. Any other size, zero included, opens
        // the selection dialog.
        if (platforms.size == 1) {
            shareWeiboImageToSinglePlatform(platforms[0], shareImage, shareTitle, shareContent, shareWeibo)
        } else {
            shareImageToMultiplePlatforms(platforms, shareImage, shareTitle, shareContent, shareWeibo)
        }
    }


    private fun shareImageToSinglePlatform(platform: Int, shareImage: String, shareTitle: String, shareContent: String) {
        val media = toSocializeMedia(platform)
        val param = ShareParamImage(shareTitle, shareContent, shareImage)
        // The same image string goes to the constructor and is also wrapped in a ShareImage.
        param.a(ShareImage(shareImage))
        // An unknown id gives null media, so nothing is shared and no callback fires. A blank
        // title is replaced by a fixed label, which only ever appears as the callback's title.
        media?.let { shareToPlatform(media, param, shareTitle.ifBlank { "图片" }) }
    }

    private fun shareImageToMultiplePlatforms(platforms: Array<Int>, shareImage: String, shareTitle: String, shareContent: String, shareWeibo: String?) {
        val dialog = SharePlatformDialog(activity, platforms)
        dialog.onPlatformSelect = { platform -> shareWeiboImageToSinglePlatform(platform, shareImage, shareTitle, shareContent, shareWeibo) }
        showPlatformDialog(dialog)
    }

    // Weibo gets the title followed by the weibo text instead of the regular content
    private fun shareWeiboImageToSinglePlatform(platform: Int, shareImage: String, shareTitle: String, shareContent: String, shareWeibo: String?) {
        // For example, title "A" and Weibo text " #tag" give the Weibo description "A #tag".
        if (platform == WEIBO_PLATFORM) shareImageToSinglePlatform(platform, shareImage, shareTitle, shareTitle + shareWeibo)
        else shareImageToSinglePlatform(platform, shareImage, shareTitle, shareContent)
    }

    fun shareWebUrl(platforms: Array<Int>, shareTitle: String, shareUrl: String, thumbImage: String, thumbnailWeibo: String?, description: String, shareWeibo: String?) {
        if (platforms.size == 1) {
            shareWeiboToSinglePlatform(platforms[0], thumbnailWeibo, shareTitle, shareUrl, description, shareWeibo, thumbImage)
        } else {
            shareWebUrlToMultiplePlatforms(platforms, shareTitle, shareUrl, thumbImage, thumbnailWeibo, description, shareWeibo)
        }
    }

    /**
     * This overload takes an Int thumbnail and picks the Weibo text inline, so it has no separate
     * Weibo thumbnail.
     */
    fun shareWebUrl(platforms: Array<Int>, shareTitle: String, shareUrl: String, thumbImage: Int, description: String, shareWeibo: String?) {
        if (platforms.size == 1) {
            if (platforms[0] == WEIBO_PLATFORM) {
                shareThumbnailToSinglePlatform(platforms[0], shareTitle, shareUrl, thumbImage, shareTitle + shareWeibo)
            } else {
                shareThumbnailToSinglePlatform(platforms[0], shareTitle, shareUrl, thumbImage, description)
            }
        } else {
            shareWebUrlToMultiplePlatforms(platforms, shareTitle, shareUrl, thumbImage, description, shareWeibo)
        }
    }

    private fun shareWebUrlToMultiplePlatforms(platforms: Array<Int>, shareTitle: String, shareUrl: String, thumbImage: String,
                                               thumbnailWeibo: String?, description: String, shareWeibo: String?) {
        val dialog = SharePlatformDialog(activity, platforms)
        dialog.onPlatformSelect = { platform -> shareWeiboToSinglePlatform(platform, thumbnailWeibo, shareTitle, shareUrl, description, shareWeibo, thumbImage) }
        showPlatformDialog(dialog)
    }

    private fun shareWebUrlToMultiplePlatforms(platforms: Array<Int>, shareTitle: String, shareUrl: String, thumbImage: Int,
                                               description: String, shareWeibo: String?) {
        val dialog = SharePlatformDialog(activity, platforms)
        // This mirrors the single-id branch of the Int overload, deciding the text per selected
        // platform.
        dialog.onPlatformSelect = { platform ->
            if (platform == WEIBO_PLATFORM) shareThumbnailToSinglePlatform(platform, shareTitle, shareUrl, thumbImage, shareTitle + shareWeibo)
            else shareThumbnailToSinglePlatform(platform, shareTitle, shareUrl, thumbImage, description)
        }
        showPlatformDialog(dialog)
    }

    private fun shareWebUrlToSinglePlatform(platform: Int, shareTitle: String, shareUrl: String, thumbImage: String, description: String) {
        val media = toSocializeMedia(platform)
        val param = ShareParamWebPage(shareTitle, description, shareUrl)
        param.a(ShareImage(thumbImage))
        media?.let { shareToPlatform(media, param, shareTitle) }
    }

    // On Weibo a dedicated thumbnail is used when given, and the description becomes title plus weibo text
    private fun shareWeiboToSinglePlatform(platform: Int, thumbnailWeibo: String?, shareTitle: String, shareUrl: String,
                                           description: String, shareWeibo: String?, thumbImage: String) {
        if (platform == WEIBO_PLATFORM) {
            // Both null and "" fall back to the regular thumbImage. Only a non-empty
            // thumbnailWeibo replaces it.
            if (thumbnailWeibo == null || thumbnailWeibo.isEmpty()) {
                shareWebUrlToSinglePlatform(platform, shareTitle, shareUrl, thumbImage, shareTitle + shareWeibo)
            } else {
                shareWebUrlToSinglePlatform(platform, shareTitle, shareUrl, thumbnailWeibo, shareTitle + shareWeibo)
            }
        } else {
            shareWebUrlToSinglePlatform(platform, shareTitle, shareUrl, thumbImage, description)
        }
    }

    private fun shareThumbnailToSinglePlatform(platform: Int, shareTitle: String, shareUrl: String, thumbImage: Int, description: String) {
        val media = toSocializeMedia(platform)
        val param = ShareParamWebPage(shareTitle, description, shareUrl)
        param.a(ShareImage(thumbImage))
        // Same as shareWebUrlToSinglePlatform, except the thumbnail is wrapped from an Int.
        media?.let { shareToPlatform(media, param, shareTitle) }
    }

    private fun showPlatformDialog(dialog: SharePlatformDialog) {
        dialog.show()
        // The listener is attached after show. From then on, each dismissal reports false with
        // DIMISS_DIALOG and empty name and title.
        dialog.setOnDismissListener {
            shareCallback?.invoke(false, DIMISS_DIALOG, "", "")
        }
    }

    // Platform ids as used in ALL_PLATFORM
    private fun toSocializeMedia(platform: Int): SocializeMedia? = when (platform) {
        // Any other id, such as 0 or 6, yields null, and the callers then skip the share.
        1 -> SocializeMedia.WEIXIN
        2 -> SocializeMedia.WEIXIN_MONMENT
        3 -> SocializeMedia.SINA
        4 -> SocializeMedia.QQ
        5 -> SocializeMedia.QZONE
        else -> null
    }

    private fun shareToPlatform(media: SocializeMedia, shareParam: BaseShareParam, title: String) {
        // The one-argument a reports a start code. a with an Int reports true with that code, and
        // a with a Throwable reports false with its code but drops the throwable. b reports
        // CANCEL_CODE.
        a_2.a().a(activity, media, shareParam, object : b_2.a_2 {
            override fun a(c: SocializeMedia) {
                shareCallback?.invoke(false, SHARE_START_CODE, getSocialMediaName(c), title)
            }

            override fun a(c: SocializeMedia, s: String) {

            }

            override fun a(c: SocializeMedia, i: Int) {
                shareCallback?.invoke(true, i, getSocialMediaName(c), title)
            }

            override fun a(c: SocializeMedia, i: Int, throwable: Throwable?) {
                shareCallback?.invoke(false, i, getSocialMediaName(c), title)
            }

            override fun b(c: SocializeMedia?) {
                // The media may be null here, in which case the platform name sent is "".
                shareCallback?.invoke(false, CANCEL_CODE, getSocialMediaName(c), title)
            }
        });
    }

    private fun getSocialMediaName(media: SocializeMedia?): String {
        if (media == null) return ""
        // The five supported values each have a fixed display name. Any other enum value falls
        // through to the empty string.
        when (media) {
            SocializeMedia.WEIXIN -> return "微信好友"
            SocializeMedia.WEIXIN_MONMENT -> return "微信朋友圈"
            SocializeMedia.SINA -> return "新浪微博"
            SocializeMedia.QQ -> return "腾讯QQ"
            SocializeMedia.QZONE -> return "QQ空间"
        }
        return ""
    }

}
