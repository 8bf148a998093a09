package webview.core;

import android.view.View;

import com.mm.uniapp.webview.container.MMWebView;

import app.bridge.AppBundle;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import webview.bridge.BridgeManager;

/** One web page host: its WebView, the view to add to a screen, and the page's bridge. */
public interface WebContainer {
    BridgeManager getBridgeManager();

    MMWebView getWebView();

    View getRootView();

    void close();

    /** Runs [action] with the app bundle the page is served from, once it is known. */
    void doOnBundleReady(Function1<? super AppBundle, Unit> action);
}
