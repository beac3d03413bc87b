/*
 * Binds WebActivity's views. It looks up the web view and the back button as required views,
 * stores them in their fields, and routes back clicks to onClick() through a debouncing listener.
 */
package net.alrinex.android.dhqq.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yanghaofinancial.ybk.R;

public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.common_webview, "field 'webview'");
    target.webview = finder.castView(view, R.id.common_webview, "field 'webview'");
    view = finder.findRequiredView(source, R.id.bn_title_back, "field 'back' and method 'onClick'");
    target.back = finder.castView(view, R.id.bn_title_back, "field 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears both fields so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.webview = null;
    target.back = null;
  }
}
