// Stand-in for the 7moor customer-service kit (com.m7.imkfsdk, not served), under the obfuscated
// names the app calls: a(Application) sets the kit up for the app, a() resets the visitor's
// settings, a(String) gives the visitor's avatar shown beside their messages.
package com.m7.imkfsdk;

import android.app.Application;

public final class a_2 {

    static Application application;
    static String avatarUrl;

    private a_2() {
    }

    public static void a(Application app) {
        application = app;
    }

    public static void a() {
        avatarUrl = null;
    }

    public static void a(String url) {
        avatarUrl = url;
    }
}
