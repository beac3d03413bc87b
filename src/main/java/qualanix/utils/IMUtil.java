/*
 * Hides the soft keyboard for an activity's window and does nothing for a null activity.
 */
package qualanix.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class IMUtil {

    public static void hideIM(Activity activity) {
        if (activity != null) {
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (activity.getWindow().getDecorView() != null) {
                // Flags of 0 hide the keyboard whether it was opened implicitly or explicitly.
                im.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
            }

        }
    }
}
