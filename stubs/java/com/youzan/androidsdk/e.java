// Stand-in for the Youzan shop SDK's entry point (obfuscated name as the app calls it): start-up
// with a client id and an adapter, and the shop sign-in kept for every shop page.
package com.youzan.androidsdk;

import android.content.Context;

import com.youzan.androidsdk.d.SessionManager;

public final class e {

    private e() {
    }

    /** Starts the SDK: the same start as YouzanSdk.init. */
    public static void a(Context context, String clientId, SdkAdapter adapter) {
        YouzanSdk.init(context, clientId, adapter);
    }

    /** The user's shop sign-in: kept, and given to the shop's pages as their session cookie. */
    public static void a(Context context, g config) {
        SessionManager.getInstance().sync(context, config);
    }

    /** The user signed out: the shop sign-in goes. */
    public static void a(Context context) {
        SessionManager.getInstance().clear(context);
    }
}
