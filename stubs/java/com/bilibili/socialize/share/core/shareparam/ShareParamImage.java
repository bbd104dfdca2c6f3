// Stand-in for BiliShare's image share parameters.
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamImage extends BaseShareParam {
    public ShareParamImage(String title, String content, String targetUrl) {
        super(title, content, targetUrl);
    }
}
