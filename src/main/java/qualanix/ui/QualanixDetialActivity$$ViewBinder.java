/*
 * Wires QualanixDetialActivity's views. bind looks up each of eleven ids in the given source
 * through ButterKnife's Finder, casts the view and stores it in the matching field of the
 * activity. Six of those views also get a debounced click listener that forwards to the activity's
 * onClick. unbind clears the same eleven fields so the activity no longer holds the views.
 */
package qualanix.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.yanghaofinancial.ybk.R;

public class QualanixDetialActivity$$ViewBinder<T extends QualanixDetialActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The description strings name the field and, where present, the method; Finder puts them into
   * its error message when a lookup or cast fails. The local view is reused for each id in turn,
   * so each listener has to be set right after its own lookup and before the next one.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, so every id here must exist in
    // activity_qualanix_detial.
    view = finder.findRequiredView(source, R.id.qualanix_phone_no_edit, "field 'qualanixPhoneNoEdit'");
    // castView fails when the view found under this id is not of the field's declared type, so the
    // layout and the field type must agree.
    target.qualanixPhoneNoEdit = finder.castView(view, R.id.qualanix_phone_no_edit, "field 'qualanixPhoneNoEdit'");
    // The confirm button, root, back button and phone label get no listener here; the activity
    // sets its own listeners on confirm and back.
    view = finder.findRequiredView(source, R.id.qualanix_bn_confirm, "field 'qualanixBnConfirm'");
    target.qualanixBnConfirm = finder.castView(view, R.id.qualanix_bn_confirm, "field 'qualanixBnConfirm'");
    view = finder.findRequiredView(source, R.id.qualanix_detail_root, "field 'root'");
    target.root = finder.castView(view, R.id.qualanix_detail_root, "field 'root'");
    view = finder.findRequiredView(source, R.id.qualanix_bank_card_image, "field 'bankCardFrontImage' and method 'onClick'");
    target.bankCardFrontImage = finder.castView(view, R.id.qualanix_bank_card_image, "field 'bankCardFrontImage'");
    // DebouncingOnClickListener drops clicks that come in too quickly after a handled one, so a
    // double tap opens the picker popup only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.qualanix_id_card_font_image, "field 'idCardFrontImage' and method 'onClick'");
    target.idCardFrontImage = finder.castView(view, R.id.qualanix_id_card_font_image, "field 'idCardFrontImage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bn_qualanix_detail_back, "field 'back'");
    target.back = finder.castView(view, R.id.bn_qualanix_detail_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.bn_id_card_front, "field 'bnIdFrontCard' and method 'onClick'");
    target.bnIdFrontCard = finder.castView(view, R.id.bn_id_card_front, "field 'bnIdFrontCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bn_bank_card, "field 'bnBankCard' and method 'onClick'");
    target.bnBankCard = finder.castView(view, R.id.bn_bank_card, "field 'bnBankCard'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.bn_id_card_back, "field 'idCardBackBn' and method 'onClick'");
    target.idCardBackBn = finder.castView(view, R.id.bn_id_card_back, "field 'idCardBackBn'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.qualanix_id_card_back_image, "field 'idCardBackImage' and method 'onClick'");
    target.idCardBackImage = finder.castView(view, R.id.qualanix_id_card_back_image, "field 'idCardBackImage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.qualanix_phone_no_text, "field 'tvPhoneNo'");
    target.tvPhoneNo = finder.castView(view, R.id.qualanix_phone_no_text, "field 'tvPhoneNo'");
  }

  /**
   * Only the activity's references are dropped; the listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.qualanixPhoneNoEdit = null;
    target.qualanixBnConfirm = null;
    target.root = null;
    target.bankCardFrontImage = null;
    target.idCardFrontImage = null;
    target.back = null;
    target.bnIdFrontCard = null;
    target.bnBankCard = null;
    target.idCardBackBn = null;
    target.idCardBackImage = null;
    target.tvPhoneNo = null;
  }
}
