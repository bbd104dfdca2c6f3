// Stand-in for the Youzan shop SDK's chrome client: a page's progress goes to the StateInterceptor,
// a page's file input to its YouzanBrowser.
package com.youzan.basic.widget;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youzan.androidsdk.basic.YouzanBrowser;
import com.youzan.basic.StateInterceptor;

public class YouzanChromeClient extends WebChromeClient {
    private final StateInterceptor interceptor;

    public YouzanChromeClient(StateInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        interceptor.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
        return view instanceof YouzanBrowser && ((YouzanBrowser) view).chooseFile(callback, params.createIntent());
    }
}
