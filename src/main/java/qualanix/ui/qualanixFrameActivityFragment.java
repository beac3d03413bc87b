/*
 * Fragment that only inflates fragment_qualanix_frame and keeps no state. The empty public
 * constructor lets the framework recreate it.
 */
package qualanix.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yanghaofinancial.ybk.R;

/**
 * A placeholder fragment containing a simple view.
 */
public class qualanixFrameActivityFragment extends Fragment {

    public qualanixFrameActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_qualanix_frame, container, false);
    }
}
