// Stand-in for BiliShare's BiliShareConfiguration and its builder (obfuscated names as the app
// calls them): the app ids of the share platforms.
package com.bilibili.socialize.share.core;

import android.content.Context;

public final class BiliShareConfiguration {
    final Context context;
    final String sinaAppKey;
    final String sinaRedirectUrl;
    final String sinaScope;
    final String qqAppId;
    final String wechatAppId;

    private BiliShareConfiguration(a_2 builder) {
        context = builder.context.getApplicationContext();
        sinaAppKey = builder.sinaAppKey;
        sinaRedirectUrl = builder.sinaRedirectUrl;
        sinaScope = builder.sinaScope;
        qqAppId = builder.qqAppId;
        wechatAppId = builder.wechatAppId;
    }

    /** The builder. */
    public static final class a_2 {
        private final Context context;
        private String sinaAppKey;
        private String sinaRedirectUrl;
        private String sinaScope;
        private String qqAppId;
        private String wechatAppId;

        public a_2(Context context) {
            this.context = context;
        }

        /** Weibo app key, redirect url and scope. */
        public a_2 a(String appKey, String redirectUrl, String scope) {
            sinaAppKey = appKey;
            sinaRedirectUrl = redirectUrl;
            sinaScope = scope;
            return this;
        }

        /** QQ app id. */
        public a_2 a(String appId) {
            qqAppId = appId;
            return this;
        }

        /** WeChat app id. */
        public a_2 b(String appId) {
            wechatAppId = appId;
            return this;
        }

        /** Builds the configuration. */
        public BiliShareConfiguration a() {
            return new BiliShareConfiguration(this);
        }
    }
}
