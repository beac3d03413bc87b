package qualanix.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.yanghaofinancial.ybk.R;

import java.io.Serializable;

/**
 * Message dialog with two buttons. Clicks go to the listener given to newInstance.
 */
public class TwoButtonDialog extends DialogFragment {
    private DialogClickListener listener;
    private String msg;
    private String leftBnText;
    private String rightBnText;

    private static final String ARGUMENT_MSG = "TwoButtonDialog.ARGUMENT_MSG";
    private static final String ARGUMENT_LEFT_TEXT = "TwoButtonDialog.ARGUMENT_LEFT_TEXT";
    private static final String ARGUMENT_RIGHT_TEXT = "TwoButtonDialog.ARGUMENT_RIGHT_TEXT";


    public static TwoButtonDialog newInstance(String msg,
                                              String leftBnText,
                                              String rightBnText,
                                              DialogClickListener listener) {
        TwoButtonDialog dialog = new TwoButtonDialog();
        Bundle bundle = new Bundle();
        // The listener stays in a field and out of the arguments: it holds its screen, which cannot
        // be saved with them. A dialog restored after its screen was recreated has none.
        dialog.listener = listener;
        bundle.putString(ARGUMENT_MSG, msg);
        bundle.putString(ARGUMENT_LEFT_TEXT, leftBnText);
        bundle.putString(ARGUMENT_RIGHT_TEXT, rightBnText);
        dialog.setArguments(bundle);

        return dialog;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The arguments are read here, so every new view gets the values stored when the dialog
        // was built.
        msg = arguments.getString(ARGUMENT_MSG);
        leftBnText = arguments.getString(ARGUMENT_LEFT_TEXT);
        rightBnText = arguments.getString(ARGUMENT_RIGHT_TEXT);

        View view = inflater.inflate(R.layout.dialog_two_bn, container, false);
        TextView msgView = view.findViewById(R.id.dialog_two_bn_msg);
        Button leftBn = view.findViewById(R.id.dialog_two_bn_left_text);
        Button rightBn = view.findViewById(R.id.dialog_two_bn_right_text);

        msgView.setText(msg);
        leftBn.setText(leftBnText);
        rightBn.setText(rightBnText);

        // The buttons do not dismiss the dialog. Closing it is up to the listener; a restored
        // dialog without one closes on either button.
        leftBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    dismiss();
                } else {
                    listener.onLeftBnClick();
                }
            }
        });
        rightBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    dismiss();
                } else {
                    listener.onRightClick();
                }
            }
        });

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches are ignored, so the listener's buttons are the only way out.
        setCancelable(false);
        return view;
    }

    public interface DialogClickListener extends Serializable{

        public void onLeftBnClick();
        public void onRightClick();
    }
}
