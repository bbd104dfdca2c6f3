/*
 * Abstract callback contract: a tag names it, text arrives through onMessage or onError, and
 * isActive and close track its lifetime.
 */
package com.youzan.androidsdk;

import android.support.annotation.NonNull;

public abstract class SdkCallback {
    public abstract String getTag();

    public abstract void dispatch(@NonNull SdkCallback sdkCallback, String tag, String message);

    public abstract void onMessage(String message);

    public abstract void onError(String error);

    public abstract boolean isActive();

    public abstract void close();
}
