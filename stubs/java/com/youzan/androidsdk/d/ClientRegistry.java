// Stand-in for the Youzan shop SDK's client registry: keeps the client id the app starts with.
package com.youzan.androidsdk.d;

import android.content.Context;

public final class ClientRegistry {
    private static String clientId;

    private ClientRegistry() {
    }

    public static synchronized void register(Context context, String id, boolean basicSdk) {
        clientId = id;
    }
}
