// Stand-in for the Youzan shop SDK's file-chooser event (obfuscated name as the app calls it): the
// page asks for a file; the app starts the intent and hands the result to YouzanBrowser.receiveFile.
package com.youzan.androidsdk.b;

import android.content.Context;
import android.content.Intent;

public abstract class b_2 extends Event {
    public abstract void a(Context context, Intent intent, int requestCode);
}
