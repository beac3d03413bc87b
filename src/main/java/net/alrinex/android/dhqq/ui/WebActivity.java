/*
 * Shows one web page in a custom web view. A url extra is loaded as given; otherwise a file extra
 * is loaded from the app's root directory under the files dir. The activity also acts as the
 * page's JavaScript callback, stepping back through web history before closing.
 */
package net.alrinex.android.dhqq.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yanghao.YHWebView;
import com.yanghaofinancial.ybk.R;

import java.io.File;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.util.web.JSCallBack;

public class WebActivity extends Activity implements JSCallBack {

    @Bind(R.id.common_webview)
    YHWebView webview;
    JSCallBack callBack;
    String url;
    String file;

    @Bind(R.id.bn_title_back)
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ButterKnife.bind(this);
        webview.setJsCallBack(this);
        if (getIntent() != null && getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        if (getIntent() != null && getIntent().hasExtra("file")) {
            file = "file://" + getFilesDir().getAbsolutePath() + File.separator + AppConstants.APP_ROOT_DIR + File.separator
                    + getIntent().getStringExtra("file");
        }
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        } else if (!TextUtils.isEmpty(file)) {
            webview.loadUrl(file);
        }
    }

    @OnClick({R.id.bn_title_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bn_title_back:
                // The header back button uses the activity's normal back behaviour, not the web
                // history.
                this.onBackPressed();
                break;
        }
    }

    @Override
    public void goBack() {
        if (webview != null && webview.getWebView().canGoBack()) {
            webview.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void canGoBack() {
        if (webview != null && !webview.getWebView().canGoBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
