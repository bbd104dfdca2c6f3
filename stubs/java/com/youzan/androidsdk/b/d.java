// Stand-in for the Youzan shop SDK's share event (obfuscated name as the app calls it).
package com.youzan.androidsdk.b;

import android.content.Context;

public abstract class d extends Event {
    public abstract void a(Context context, com.youzan.androidsdk.c.a.a_2 data);
}
