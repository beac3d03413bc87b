/*
 * Binds the frame activity's title text and back button. Back clicks go through a debouncing
 * listener to the activity's onClick, and unbind clears both fields.
 */
package qualanix.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yanghaofinancial.ybk.R;

public class qualanixFrameActivity$$ViewBinder<T extends qualanixFrameActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing view id makes binding fail with this field description.
    view = finder.findRequiredView(source, R.id.kaihui_title, "field 'kaihuiTitle'");
    target.kaihuiTitle = finder.castView(view, R.id.kaihui_title, "field 'kaihuiTitle'");
    view = finder.findRequiredView(source, R.id.bn_qualanix_detail_back, "field 'qualanixBack' and method 'onClick'");
    target.qualanixBack = finder.castView(view, R.id.bn_qualanix_detail_back, "field 'qualanixBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.kaihuiTitle = null;
    target.qualanixBack = null;
  }
}
