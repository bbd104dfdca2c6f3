// Stand-in for BiliShare's global share manager (obfuscated name a_2, as the app calls it).
// WeChat and Moments go through the served WeChat SDK (IWXAPI) with the configured app id; the
// answer comes back through ui.BaseWXEntryActivity. QQ, QZone and Weibo have no SDK here: they
// report an error. Without WeChat installed or without an app id, WeChat reports an error too.
// Its answers (success, error, cancel) come on the main thread after the share call returns.
package com.bilibili.socialize.share.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.socialize.share.core.shareparam.BaseShareParam;
import com.bilibili.socialize.share.core.shareparam.ShareImage;
import com.bilibili.socialize.share.core.shareparam.ShareParamImage;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class a_2 {
    private static final int CODE_SUCCESS = 200;
    private static final int CODE_ERROR = 202;
    private static final int CODE_IMAGE_ERROR = -242;
    private static final int THUMB_SIZE = 150;

    private static final a_2 INSTANCE = new a_2();

    private final Handler main = new Handler(Looper.getMainLooper());
    private BiliShareConfiguration configuration;
    private SocializeMedia pendingMedia;
    private b_2.a_2 pendingListener;

    private a_2() {
    }

    /** The global instance. */
    public static a_2 a() {
        return INSTANCE;
    }

    /** Sets the configuration (platform app ids). */
    public void a(BiliShareConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Shares param to media; the listener hears success, error or cancel, or a(media) alone when
     * the given picture could not be had (its callers then share again with a picture of their own).
     */
    public void a(Activity activity, SocializeMedia media, BaseShareParam param, b_2.a_2 listener) {
        if (media != SocializeMedia.WEIXIN && media != SocializeMedia.WEIXIN_MONMENT) {
            main.post(() -> listener.a(media, CODE_ERROR, new UnsupportedOperationException(media + " is not available")));
            return;
        }
        String appId = configuration == null ? null : configuration.wechatAppId;
        if (appId == null || appId.isEmpty()) {
            main.post(() -> listener.a(media, CODE_ERROR, new IllegalStateException("WeChat app id is not configured")));
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, true);
        if (!api.isWXAppInstalled()) {
            main.post(() -> listener.a(media, CODE_ERROR, new IllegalStateException("WeChat is not installed")));
            return;
        }
        api.registerApp(appId);
        listener.a(media, "loading image");
        new Thread(() -> {
            Bitmap bitmap = null;
            Exception failure = null;
            ShareImage image = param.getImage();
            try {
                if (image != null) bitmap = image.load(activity);
            } catch (Exception e) {
                failure = e;
            }
            Bitmap picture = bitmap;
            Exception error = failure;
            main.post(() -> {
                if (image != null && picture == null) {
                    listener.a(media);
                    return;
                }
                if (param instanceof ShareParamImage && picture == null) {
                    listener.a(media, CODE_IMAGE_ERROR, error);
                    return;
                }
                sendToWeChat(api, media, param, picture, listener);
            });
        }, "share-image").start();
    }

    private void sendToWeChat(IWXAPI api, SocializeMedia media, BaseShareParam param, Bitmap picture, b_2.a_2 listener) {
        WXMediaMessage message;
        if (param instanceof ShareParamImage) {
            message = new WXMediaMessage(new WXImageObject(picture));
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = param.getTargetUrl();
            message = new WXMediaMessage(page);
        }
        message.title = param.getTitle();
        message.description = param.getContent();
        if (picture != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(picture, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = media == SocializeMedia.WEIXIN_MONMENT
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        pendingMedia = media;
        pendingListener = listener;
        if (!api.sendReq(req)) {
            pendingMedia = null;
            pendingListener = null;
            listener.a(media, CODE_ERROR, new IllegalStateException("WeChat did not take the request"));
        }
    }

    /** WeChat's answer to the pending share (from ui.BaseWXEntryActivity). */
    public void onWeChatResp(BaseResp resp) {
        b_2.a_2 listener = pendingListener;
        SocializeMedia media = pendingMedia;
        pendingListener = null;
        pendingMedia = null;
        if (listener == null) return;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.a(media, CODE_SUCCESS);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.b(media);
        } else {
            listener.a(media, CODE_ERROR, new Exception(resp.errStr));
        }
    }
}
