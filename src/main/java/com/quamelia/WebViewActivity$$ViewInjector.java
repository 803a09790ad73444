/*
 * Binds WebViewActivity's progress bar and web view after the base class's views. Binding fails if
 * either id is missing from the layout. reset runs the base reset and then nulls both fields.
 */
package com.quamelia;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

public class WebViewActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final WebViewActivity target, Object source) {
        BasicActivity$$ViewInjector.inject(finder, target, source);
        View view;
        // The description string is only used in the error message when the view is missing.
        view = finder.findRequiredView(source, R.id.pBar, "field 'pBar'");
        target.pBar = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
        target.webview = (WebView) view;
    }

    public static void reset(WebViewActivity target) {
        BasicActivity$$ViewInjector.reset(target);
        target.pBar = null;
        target.webview = null;
    }
}
