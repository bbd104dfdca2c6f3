// Stand-in for the Youzan shop SDK's module type (a part of the SDK an adapter registers).
package com.youzan.androidsdk.d;

public interface SdkModule {
}
