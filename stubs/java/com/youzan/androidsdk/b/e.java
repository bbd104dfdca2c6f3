// Stand-in for the Youzan shop SDK's page-ready event (obfuscated name as the app calls it).
package com.youzan.androidsdk.b;

import android.content.Context;

public abstract class e extends Event {
    public abstract void a(Context context);
}
