/*
 * Hosts one X5 WebView that fills the frame and applies X5WebsetUtil's settings to it. Each URL
 * the page navigates to is first offered to X5JSToNativeController.exec with the current
 * jsCallBack. If exec does not handle it and its scheme is not YANGHAO_SCHEME, the URL loads in
 * the same view.
 */
package com.yanghao;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.alrinex.android.dhqq.application.YoubiConstants;
import net.alrinex.android.dhqq.util.web.JSCallBack;
import net.alrinex.android.dhqq.util.web.X5JSToNativeController;
import net.alrinex.android.dhqq.util.web.X5WebsetUtil;

/**
 * 包含一个 X5 WebView 的控件：网页的本地调用交给 X5JSToNativeController，其他地址在本控件中打开
 * （yanghao 协议的地址只是本地调用，不在网页中打开）
 */
public class YHWebView extends FrameLayout {

    private WebView webView;
    private JSCallBack jsCallBack;

    public YHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        X5WebsetUtil.webset(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // jsCallBack is read at navigation time, so setJsCallBack may be called after
                // construction; until then exec receives null.
                if (!X5JSToNativeController.exec(view, url, jsCallBack) && !YoubiConstants.YANGHAO_SCHEME.equals(Uri.parse(url).getScheme())) {
                    view.loadUrl(url);
                }
                // Returning true in every case cancels the engine's own navigation; pages load
                // only through the explicit loadUrl above.
                return true;
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void setJsCallBack(JSCallBack jsCallBack) {
        this.jsCallBack = jsCallBack;
    }
}
