package qualanix.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base fragment of the qualanix steps, hosted by qualanixFrameActivity.
 * Use the {@link #newInstance} factory method to
 * create the fragment for a step.
 */
public class QualanixBaseFragment extends Fragment {
    /**
     * steps of the qualanix flow.
     */
    public static final int STEP_CHOOSE_BROKER = 0x0681;
    /**
     * Values must stay distinct, because newInstance and stepTo switch on them. Their numeric
     * order does not set the flow order.
     */
    public static final int STEP_TAKE_PHOTO = 0x0682;
    public static final int STEP_PHONE_NO_CONFIRM = 0x0680;

    /**
     * define parameter for create fragment.
     */
    private static final String STEP = "param_STEP";
    private String mParam1;

    private OnQualanixBaseFragmentListener mListener;

    /**
     * Returns null for any value other than the three step constants.
     */
    public static QualanixBaseFragment newInstance(int step) {
        QualanixBaseFragment fragment = null;
        switch (step) {
            case STEP_PHONE_NO_CONFIRM:
                fragment = new PhoneNoConfirmFragment();
                break;
            case STEP_CHOOSE_BROKER:
                fragment = new ChooseBrokerFragment();
                break;
            case STEP_TAKE_PHOTO:
                fragment = new TakePhotoFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    public QualanixBaseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Calls made before onAttach or after onDetach are dropped silently.
     */
    public void setTitle(String title) {
        if (mListener != null) mListener.onSetTitle(title);
    }

    protected void cancelQualanix() {
        if (mListener != null) mListener.cancelQualanix();
    }

    protected void stepTo(int step) {
        if (mListener != null) mListener.stepTo(step);
    }

    /**
     * The host activity must implement OnQualanixBaseFragmentListener. Otherwise attaching fails at
     * once with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnQualanixBaseFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnQualanixBaseFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to a detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnQualanixBaseFragmentListener {
        void onSetTitle(String title);

        void cancelQualanix();

        void stepTo(int step);

    }


}
