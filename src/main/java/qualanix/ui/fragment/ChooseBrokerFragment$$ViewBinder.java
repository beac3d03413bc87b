/*
 * Connects ChooseBrokerFragment's view fields to the views of an inflated layout and wires its two
 * next buttons to its onClick. bind looks up each view by id in source, casts it to the field's
 * type and assigns it. unbind sets the same fourteen fields back to null, so the fragment must
 * null-check them after its view is destroyed.
 */
package qualanix.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yanghaofinancial.ybk.R;

public class ChooseBrokerFragment$$ViewBinder<T extends ChooseBrokerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails for any id missing from the layout, and the text argument names the
   * field, plus the method where a listener is attached, in that failure's message. castView uses
   * the field's declared type, so a layout view of another type fails at bind time rather than
   * later.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text_broker_code, "field 'editTextBrokerCode'");
    target.editTextBrokerCode = finder.castView(view, R.id.edit_text_broker_code, "field 'editTextBrokerCode'");
    view = finder.findRequiredView(source, R.id.bn_input_broker_next, "field 'bnInputBrokerNext' and method 'onClick'");
    target.bnInputBrokerNext = finder.castView(view, R.id.bn_input_broker_next, "field 'bnInputBrokerNext'");
    // Clicks pass through a debouncing listener, which drops further clicks until the previous one
    // has been handled. It forwards the clicked view so onClick can tell the two buttons apart by
    // id.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.spinner_choose_area, "field 'spinnerChooseArea'");
    target.spinnerChooseArea = finder.castView(view, R.id.spinner_choose_area, "field 'spinnerChooseArea'");
    view = finder.findRequiredView(source, R.id.spinner_choose_broker, "field 'spinnerChooseBroker'");
    target.spinnerChooseBroker = finder.castView(view, R.id.spinner_choose_broker, "field 'spinnerChooseBroker'");
    view = finder.findRequiredView(source, R.id.bn_choose_broker_next, "field 'bnChooseBrokerNext' and method 'onClick'");
    target.bnChooseBrokerNext = finder.castView(view, R.id.bn_choose_broker_next, "field 'bnChooseBrokerNext'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.spinner_choose_exchange, "field 'spinnerChooseExchange'");
    target.spinnerChooseExchange = finder.castView(view, R.id.spinner_choose_exchange, "field 'spinnerChooseExchange'");
    view = finder.findRequiredView(source, R.id.spinner_choose_bank, "field 'spinnerChooseBank'");
    target.spinnerChooseBank = finder.castView(view, R.id.spinner_choose_bank, "field 'spinnerChooseBank'");
    view = finder.findRequiredView(source, R.id.text_choose_broker, "field 'textChooseBroker'");
    target.textChooseBroker = finder.castView(view, R.id.text_choose_broker, "field 'textChooseBroker'");
    view = finder.findRequiredView(source, R.id.choose_broker_radio_group, "field 'chooseBrokerRadioGroup'");
    target.chooseBrokerRadioGroup = finder.castView(view, R.id.choose_broker_radio_group, "field 'chooseBrokerRadioGroup'");
    view = finder.findRequiredView(source, R.id.choose_block, "field 'chooseBlock'");
    target.chooseBlock = finder.castView(view, R.id.choose_block, "field 'chooseBlock'");
    view = finder.findRequiredView(source, R.id.input_block, "field 'inputBlock'");
    target.inputBlock = finder.castView(view, R.id.input_block, "field 'inputBlock'");
    view = finder.findRequiredView(source, R.id.edit_mail, "field 'editMail'");
    target.editMail = finder.castView(view, R.id.edit_mail, "field 'editMail'");
    view = finder.findRequiredView(source, R.id.edit_text_qualanix_phone_input, "field 'editTextQualanixPhoneInput'");
    target.editTextQualanixPhoneInput = finder.castView(view, R.id.edit_text_qualanix_phone_input, "field 'editTextQualanixPhoneInput'");
    view = finder.findRequiredView(source, R.id.text_mail, "field 'textMail'");
    target.textMail = finder.castView(view, R.id.text_mail, "field 'textMail'");
  }

  /**
   * Only the fields are cleared here; the click listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.editTextBrokerCode = null;
    target.bnInputBrokerNext = null;
    target.spinnerChooseArea = null;
    target.spinnerChooseBroker = null;
    target.bnChooseBrokerNext = null;
    target.spinnerChooseExchange = null;
    target.spinnerChooseBank = null;
    target.textChooseBroker = null;
    target.chooseBrokerRadioGroup = null;
    target.chooseBlock = null;
    target.inputBlock = null;
    target.editMail = null;
    target.editTextQualanixPhoneInput = null;
    target.textMail = null;
  }
}
