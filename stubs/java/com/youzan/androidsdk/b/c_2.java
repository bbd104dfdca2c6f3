// Stand-in for the Youzan shop SDK's payment-finished event (obfuscated name as the app calls it).
package com.youzan.androidsdk.b;

import android.content.Context;

public abstract class c_2 extends Event {
    public abstract void a(Context context, com.youzan.androidsdk.c.b.a_2 data);
}
