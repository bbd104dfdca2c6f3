// Stand-in for BiliShare's share parameters: title, content, target url and a thumbnail.
package com.bilibili.socialize.share.core.shareparam;

public abstract class BaseShareParam {
    private final String title;
    private final String content;
    private final String targetUrl;
    private ShareImage thumb;

    protected BaseShareParam(String title, String content, String targetUrl) {
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /** Sets the image (the picture of an image share, the thumbnail of a web page). */
    public void a(ShareImage image) {
        thumb = image;
    }

    public ShareImage getImage() {
        return thumb;
    }
}
