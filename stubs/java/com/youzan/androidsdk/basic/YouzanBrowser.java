// Stand-in for the Youzan shop SDK's browser: a WebView for the shop's pages. The shop's own host
// can't be reached here, so its pages come from the app's configured server, which serves them as
// {server}/stub/art/shop-<page>.html (the query kept). A page sends its events (sign-in needed,
// ready, share, paid) to the app through the script object YouzanBridge.postMessage(type, json).
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.torletec.zhuozan.framework.base.InitContentProvider;
import com.youzan.androidsdk.b.Event;
import com.youzan.androidsdk.b.a_2;
import com.youzan.androidsdk.b.b_2;
import com.youzan.androidsdk.b.c_2;
import com.youzan.androidsdk.b.d;
import com.youzan.androidsdk.b.e;
import com.youzan.androidsdk.g;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {
    private static final String SHOP_HOST = "youzan.com";
    private static final int REQUEST_FILE = 0x5A01;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Event> events = new ArrayList<>();
    private ValueCallback<Uri[]> fileCallback;

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        addJavascriptInterface(new Bridge(), "YouzanBridge");
    }

    /** Where the shop's pages are served, and their cookies kept. */
    public static String shopBase() {
        return InitContentProvider.getApiDomain() + "stub/art/";
    }

    @Override
    public void loadUrl(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host != null && (host.equals(SHOP_HOST) || host.endsWith("." + SHOP_HOST))) {
            String query = uri.getEncodedQuery();
            url = shopBase() + "shop-" + uri.getLastPathSegment() + ".html" + (query == null ? "" : "?" + query);
        }
        super.loadUrl(url);
    }

    public void subscribe(Event event) {
        events.add(event);
    }

    /** The sign-in is in the shop's cookies (see e.a): the page loads again to show the user. */
    public void sync(g config) {
        reload();
    }

    /** The page that asked for a sign-in is told it was refused; the shop stays where it is. */
    public boolean syncNot() {
        evaluateJavascript("window.dispatchEvent(new Event('youzanLoginRefused'))", null);
        return true;
    }

    public boolean pageGoBack() {
        if (!canGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    /** A page's file input: the app starts the chooser (b_2 event) and hands the result back. */
    public boolean chooseFile(ValueCallback<Uri[]> callback, Intent chooser) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
        boolean handled = false;
        for (Event event : new ArrayList<>(events)) {
            if (event instanceof b_2) {
                ((b_2) event).a(getContext(), chooser, REQUEST_FILE);
                handled = true;
            }
        }
        return handled;
    }

    public void receiveFile(int requestCode, Intent data) {
        if (requestCode != REQUEST_FILE || fileCallback == null) {
            return;
        }
        Uri picked = data == null ? null : data.getData();
        fileCallback.onReceiveValue(picked == null ? null : new Uri[] {picked});
        fileCallback = null;
    }

    private void dispatch(String type, String data) {
        JSONObject json;
        try {
            json = new JSONObject(data == null || data.isEmpty() ? "{}" : data);
        } catch (JSONException badData) {
            json = new JSONObject();
        }
        for (Event event : new ArrayList<>(events)) {
            if (type.equals("needLogin") && event instanceof a_2) {
                ((a_2) event).a(getContext(), true);
            } else if (type.equals("ready") && event instanceof e) {
                ((e) event).a(getContext());
            } else if (type.equals("share") && event instanceof d) {
                ((d) event).a(getContext(), new com.youzan.androidsdk.c.a.a_2(json.optString("title"),
                        json.optString("link", getUrl()), json.optString("imgUrl"), json.optString("desc")));
            } else if (type.equals("paid") && event instanceof c_2) {
                ((c_2) event).a(getContext(), new com.youzan.androidsdk.c.b.a_2(json.optString("orderNo")));
            }
        }
    }

    /** The script object the shop's pages call; their calls run on the main thread. */
    public final class Bridge {
        @JavascriptInterface
        public void postMessage(final String type, final String data) {
            mainHandler.post(() -> dispatch(type, data));
        }
    }
}
