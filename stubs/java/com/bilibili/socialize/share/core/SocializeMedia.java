// Stand-in for BiliShare (com.bilibili.socialize.share): the share targets the app names.
package com.bilibili.socialize.share.core;

public enum SocializeMedia {
    WEIXIN, WEIXIN_MONMENT, SINA, QQ, QZONE
}
