/*
 * Applies one fixed set of options to an X5 WebView: JavaScript and window opening on, zoom,
 * scrollbars and wide viewport off, cache-first loading, H5 database, DOM storage and geolocation
 * on, and file-URL scripts kept from other files and origins. Each call to webset also clears the
 * WebView cache.
 */
package net.alrinex.android.dhqq.util.web;

import android.annotation.SuppressLint;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import net.alrinex.android.dhqq.application.AppContext;

@SuppressLint("NewApi")
public class X5WebsetUtil {
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    public static void webset(WebView wv) {
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);// 启用js打开
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 启用js可以通过window.
                                                                   // open自动打开窗口
        webSettings.setAppCacheEnabled(true);// 启用h5离线缓存
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 设置显示缩放与支持缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // 设置web最初显示方式
        // 先设置WebView的布局参数为MATCHPARENT，然后设置webSettings.setUseWideViewPort(true)，就可让html中meta属性的width为任意大小了。
        webSettings.setUseWideViewPort(false);
        // 设置缓存模式
        // 参数LOADDEFAULT:根据cache-control决定是否从网络上取数据。
        // 参数LOADCACHEONLY:不管cache-control的值，只去读本地数据。
        // 参数LOADNOCACHE:不管cache-control值为多少，都不去读本地数据，只从网络取。
        // 参数LOADCACHEELSENETWORK:在cache-control所指定cache文件被删除的时候，可以读一读过期的本地cache。
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The H5 database is kept under the application's cache directory, while the geolocation
        // database below goes under the files directory.
        webSettings.setDatabaseEnabled(true);
        // 打开H5数据库
        webSettings.setDatabasePath(AppContext.CONTEXT.getApplicationContext().getCacheDir().getAbsolutePath());
        // 不允许file URL的脚本访问其他文件和其他来源
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 清理缓存
        wv.clearCache(true);
        // Clearing the cache before these lines does not affect them, since they only change
        // settings.
        wv.getSettings().setGeolocationEnabled(true);
        wv.getSettings().setGeolocationDatabasePath(wv.getContext().getFilesDir().getPath());
        wv.getSettings().setDomStorageEnabled(true);
    }
}
