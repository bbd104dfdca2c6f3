// Stand-in for the Youzan shop SDK's sign-in event (obfuscated name as the app calls it): the
// shop page needs the user signed in.
package com.youzan.androidsdk.b;

import android.content.Context;

public abstract class a_2 extends Event {
    public abstract void a(Context context, boolean needLogin);
}
