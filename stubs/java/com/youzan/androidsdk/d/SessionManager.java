// Stand-in for the Youzan shop SDK's session: the user's shop sign-in (access token and session
// cookie), kept in the app's preferences and set as a cookie on the shop's pages.
package com.youzan.androidsdk.d;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.androidsdk.g;

public final class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** A sign-in kept from an earlier run is given to the shop's pages again. */
    public void onInit(Context context) {
        SharedPreferences kept = preferences(context);
        String key = kept.getString("cookieKey", null);
        if (key != null) {
            setCookie(key + "=" + kept.getString("cookieValue", ""));
        }
    }

    public void sync(Context context, g config) {
        preferences(context).edit()
                .putString("accessToken", config.getAccessToken())
                .putString("cookieKey", config.getCookieKey())
                .putString("cookieValue", config.getCookieValue())
                .apply();
        setCookie(config.getCookieKey() + "=" + config.getCookieValue());
    }

    public void clear(Context context) {
        SharedPreferences kept = preferences(context);
        String key = kept.getString("cookieKey", null);
        if (key != null) {
            // Emptied: a page takes an empty session cookie for none.
            setCookie(key + "=");
        }
        kept.edit().clear().apply();
    }

    private static void setCookie(String cookie) {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(YouzanBrowser.shopBase(), cookie);
        cookies.flush();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("youzan_session", Context.MODE_PRIVATE);
    }
}
