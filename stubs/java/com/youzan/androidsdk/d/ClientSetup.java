// Stand-in for the Youzan shop SDK's client setup: the shop's pages keep their session in cookies.
package com.youzan.androidsdk.d;

import android.content.Context;
import android.webkit.CookieManager;

public final class ClientSetup {

    private ClientSetup() {
    }

    public static void init(Context context, String clientId) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
