// Stand-in for BiliShare's listener holder (obfuscated name b_2, as the app calls it).
package com.bilibili.socialize.share.core;

public final class b_2 {
    private b_2() {
    }

    /** The share listener: start, progress, success, error, cancel. */
    public interface a_2 {
        void a(SocializeMedia media);

        void a(SocializeMedia media, String progress);

        void a(SocializeMedia media, int code);

        void a(SocializeMedia media, int code, Throwable error);

        void b(SocializeMedia media);
    }
}
