/*
 * A dialog fragment that shows a message beside an animated loading image and cannot be cancelled.
 * factory puts the message into the fragment's arguments and onCreateView reads it back from
 * there, so the text survives the fragment being recreated. onCreateView then starts the animation
 * and removes the dialog's title bar.
 */
package qualanix.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.yanghaofinancial.ybk.R;

public class LoadingDialog extends DialogFragment {

    public static final String ARGUMENTS_SHOW_MSG = "ARGUMENTS_SHOW_MSG";
    private String showMsg = "请稍后";
    /**
     * Each factory call overwrites this with the newest instance.
     */
    private static LoadingDialog loadingDialog;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needs arguments set the way factory sets them; a missing key yields null, which then
        // replaces the default text.
        showMsg = getArguments().getString(ARGUMENTS_SHOW_MSG);

        View v = inflater.inflate(R.layout.dialog_progress, container, false);

        ImageView image = v.findViewById(R.id.dialog_loading_image);
        image.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.loading_anim));
        TextView tv = v.findViewById(R.id.dialog_loading_text);
        tv.setText(showMsg);

        // Must run before the dialog's content is shown, and onCreateView is called before the
        // fragment sets its view as the dialog content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off dismissal by back press and outside touch, so the caller has to dismiss the
        // dialog itself.
        setCancelable(false);
    }

    public static LoadingDialog factory(Context context, String showMsg) {
        loadingDialog = new LoadingDialog();

        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENTS_SHOW_MSG, showMsg);

        loadingDialog.setArguments(bundle);
        return loadingDialog;
    }

}
