/*
 * Binds PhoneNoConfirmFragment's phone input and next button for ButterKnife, and sends next
 * clicks to the fragment's onClick through a debouncing listener; unbind clears both fields.
 */
package qualanix.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yanghaofinancial.ybk.R;

public class PhoneNoConfirmFragment$$ViewBinder<T extends PhoneNoConfirmFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the view, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.edit_text_qualanix_phone_input, "field 'editTextQualanixPhoneInput'");
    target.editTextQualanixPhoneInput = finder.castView(view, R.id.edit_text_qualanix_phone_input, "field 'editTextQualanixPhoneInput'");
    view = finder.findRequiredView(source, R.id.qualanix_phone_no_confirm_next, "field 'qualanixPhoneNoConfirmNext' and method 'onClick'");
    target.qualanixPhoneNoConfirmNext = finder.castView(view, R.id.qualanix_phone_no_confirm_next, "field 'qualanixPhoneNoConfirmNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Nulling both fields lets the fragment drop its views after onDestroyView calls
   * ButterKnife.unbind.
   */
  @Override public void unbind(T target) {
    target.editTextQualanixPhoneInput = null;
    target.qualanixPhoneNoConfirmNext = null;
  }
}
