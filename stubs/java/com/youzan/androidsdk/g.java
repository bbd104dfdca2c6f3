// Stand-in for the Youzan shop SDK's sign-in config (obfuscated setters as the app calls them):
// the shop's access token and the session cookie's name and value.
package com.youzan.androidsdk;

public class g {
    private String accessToken;
    private String cookieKey;
    private String cookieValue;

    public g a(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public g b(String cookieKey) {
        this.cookieKey = cookieKey;
        return this;
    }

    public g c(String cookieValue) {
        this.cookieValue = cookieValue;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getCookieKey() {
        return cookieKey;
    }

    public String getCookieValue() {
        return cookieValue;
    }
}
