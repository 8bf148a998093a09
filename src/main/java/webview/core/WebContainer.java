package webview.core;

import android.view.View;

import com.mm.uniapp.webview.container.MMWebView;

import webview.bridge.BridgeManager;

/** One web page host: its WebView, the view to add to a screen, and the page's bridge. */
public interface WebContainer {
    BridgeManager getBridgeManager();

    MMWebView getWebView();

    View getRootView();

    void close();
}
