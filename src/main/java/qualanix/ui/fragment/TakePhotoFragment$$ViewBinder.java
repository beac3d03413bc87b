/*
 * Generated ButterKnife binder for TakePhotoFragment: it finds eight views of the take-photo
 * layout, stores them in the fragment's fields, and routes clicks on seven of them to the
 * fragment's single onClick. bind runs when the fragment's view is created and unbind clears the
 * same fields, so the fragment's view references are valid only between those two calls.
 */
package qualanix.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yanghaofinancial.ybk.R;

/**
 * The type parameter lets this binder serve TakePhotoFragment and any subclass of it, since it
 * touches only fields and onClick declared there.
 */
public class TakePhotoFragment$$ViewBinder<T extends TakePhotoFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each block follows the same steps: find the required view, then cast it to the field's
   * declared type. If the id is missing, ButterKnife throws and names the quoted description. All
   * blocks except the ScrollView's then attach a click listener.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bn_frag_front_id, "field 'bnFragFrontId' and method 'onClick'");
    target.bnFragFrontId = finder.castView(view, R.id.bn_frag_front_id, "field 'bnFragFrontId'");
    // DebouncingOnClickListener ignores clicks that arrive right after one it has passed on, so a
    // rapid double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_frag_front_id, "field 'imageFragFrontId' and method 'onClick'");
    target.imageFragFrontId = finder.castView(view, R.id.image_frag_front_id, "field 'imageFragFrontId'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bn_frag_back_id, "field 'bnFragBackId' and method 'onClick'");
    target.bnFragBackId = finder.castView(view, R.id.bn_frag_back_id, "field 'bnFragBackId'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_frag_back_id, "field 'imageFragBackId' and method 'onClick'");
    target.imageFragBackId = finder.castView(view, R.id.image_frag_back_id, "field 'imageFragBackId'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.bn_frag_bank, "field 'bnFragBank' and method 'onClick'");
    target.bnFragBank = finder.castView(view, R.id.bn_frag_bank, "field 'bnFragBank'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.image_frag_bank, "field 'imageFragBank' and method 'onClick'");
    target.imageFragBank = finder.castView(view, R.id.image_frag_bank, "field 'imageFragBank'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The scroll view gets no listener; it only serves as the anchor for the photo-source popup.
    view = finder.findRequiredView(source, R.id.frag_take_photo_scrollView, "field 'root'");
    target.root = finder.castView(view, R.id.frag_take_photo_scrollView, "field 'root'");
    view = finder.findRequiredView(source, R.id.qualanix_bn_confirm, "field 'bnConfirm' and method 'onClick'");
    target.bnConfirm = finder.castView(view, R.id.qualanix_bn_confirm, "field 'bnConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulls exactly the eight fields that bind set; the click listeners stay attached to the views
   * themselves.
   */
  @Override
  public void unbind(T target) {
    target.bnFragFrontId = null;
    target.imageFragFrontId = null;
    target.bnFragBackId = null;
    target.imageFragBackId = null;
    target.bnFragBank = null;
    target.imageFragBank = null;
    target.root = null;
    target.bnConfirm = null;
  }
}
