/*
 * First screen of the account opening steps, where the user enters a phone number. Each time its
 * view is created, it clears both the input and the registered number in QualanixEntity. On next,
 * PhoneNoUtil checks the text. A valid number is stored and the host is asked to step to broker
 * choice. An invalid one resets both values and shows a toast. Views are bound through the
 * generated ViewBinder in onCreateView and unbound in onDestroyView.
 */
package qualanix.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yanghaofinancial.ybk.R;

import qualanix.entity.QualanixEntity;
import qualanix.utils.ExchangeParserUtil;
import qualanix.utils.PhoneNoUtil;

/**
 * use butterknife to find view
 */
public class PhoneNoConfirmFragment extends QualanixBaseFragment {
    @Bind(R.id.qualanix_phone_no_confirm_next)
    Button qualanixPhoneNoConfirmNext;
    @Bind(R.id.edit_text_qualanix_phone_input)
    EditText editTextQualanixPhoneInput;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setTitle goes through the listener set in onAttach, which runs before onCreateView, so
        // the host's title updates here.
        setTitle("确认手机号码");
        View view = inflater.inflate(R.layout.fragment_phone_no_confirm, container, false);
        ButterKnife.bind(this, view);
        if (editTextQualanixPhoneInput != null) {
            editTextQualanixPhoneInput.setText("");
            QualanixEntity.getInstance().setRegisteredPhoneNo("");
        }
        ExchangeParserUtil.getInstance();
        return view;
    }


    @OnClick(R.id.qualanix_phone_no_confirm_next)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qualanix_phone_no_confirm_next:
                // The raw text is stored before validation; an invalid format overwrites it with
                // an empty string below.
                QualanixEntity.getInstance().setRegisteredPhoneNo(editTextQualanixPhoneInput.getText().toString());
                if (!PhoneNoUtil.isPhoneNumberCorrect(editTextQualanixPhoneInput.getText().toString())) {
                    Toast.makeText(getActivity(), "手机号格式不正确，请重新输入！", Toast.LENGTH_SHORT).show();
                    editTextQualanixPhoneInput.setText("");
                    QualanixEntity.getInstance().setRegisteredPhoneNo("");
                } else {
                    if (editTextQualanixPhoneInput != null) {
                        // Reached only after PhoneNoUtil accepts the text, so whether empty input
                        // gets here depends on PhoneNoUtil.
                        if (!TextUtils.isEmpty(editTextQualanixPhoneInput.getText().toString())) {
                            QualanixEntity.getInstance().setRegisteredPhoneNo(editTextQualanixPhoneInput.getText().toString());
                            // The host replaces this fragment with the broker step on the back
                            // stack, so back returns here.
                            stepTo(QualanixBaseFragment.STEP_CHOOSE_BROKER);
                        } else {
                            Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView and nulls the view fields.
        ButterKnife.unbind(this);
    }
}
