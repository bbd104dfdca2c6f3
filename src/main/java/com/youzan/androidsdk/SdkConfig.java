/*
 * Mutable holder for the app key, secret and token that startWithConfig passes to the module
 * loader. Each field starts null, and nothing here checks them.
 */
package com.youzan.androidsdk;

public class SdkConfig {
    private String appKey;
    private String appSecret;
    private String appToken;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }
}
