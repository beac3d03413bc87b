/*
 * Hosts one step fragment at a time and implements the fragments' listener. Titles go into
 * kaihuiTitle, cancel finishes the activity, and stepTo replaces the container's fragment on the
 * back stack. The back button and system back both pop the back stack while it has entries. When
 * it is empty they clear the exchange values in ExchangeUtil and leave. An "ex" extra in the
 * starting intent is stored in ExchangeUtil at creation.
 */
package qualanix.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yanghaofinancial.ybk.R;

import qualanix.ui.fragment.QualanixBaseFragment;
import qualanix.utils.ExchangeUtil;
import qualanix.utils.IMUtil;

/**
 * Hosts one step fragment at a time in qualanix_fragment_container. The fragments ask for navigation
 * through the listener methods.
 */
public class qualanixFrameActivity extends FragmentActivity implements QualanixBaseFragment.OnQualanixBaseFragmentListener {

    /**
     * Set in onCreate and used by stepTo and both back paths.
     */
    private FragmentManager fragmentManager;
    @Bind(R.id.kaihui_title)
    TextView kaihuiTitle;
    @Bind(R.id.bn_qualanix_detail_back)
    ImageButton qualanixBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qualanix_frame);
        ButterKnife.bind(this);
        fragmentManager = getSupportFragmentManager();
        // The first step is added without the back stack, so the count is 0 while it shows and
        // back leaves the activity. A recreated activity gets its steps back from the saved state.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.qualanix_fragment_container, QualanixBaseFragment.newInstance(QualanixBaseFragment.STEP_CHOOSE_BROKER)).commit();
        }
        // Without the extra, ExchangeUtil keeps whatever value it already had.
        if (getIntent().hasExtra("ex")) {
            ExchangeUtil.getInstance().setEx(getIntent().getStringExtra("ex"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSetTitle(String title) {
        // A null title is ignored, so the previous text stays.
        if (kaihuiTitle != null &&title != null) {
            kaihuiTitle.setText(title);
        }
    }

    @Override
    public void cancelQualanix() {
        finish();
    }

    @Override
    public void stepTo(int step) {
    	// Hides the keyboard first, so input from the step being left does not stay open over the
    	// next one.
    	IMUtil.hideIM(this);
        // Only broker and photo steps navigate; STEP_PHONE_NO_CONFIRM or any other value does
        // nothing.
        switch (step) {
            case QualanixBaseFragment.STEP_CHOOSE_BROKER:
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Replace plus addToBackStack means a pop restores the previous step.
                fragmentTransaction.replace(R.id.qualanix_fragment_container, QualanixBaseFragment.newInstance(QualanixBaseFragment.STEP_CHOOSE_BROKER), "STEP_CHOOSE_BROKER");
                fragmentTransaction.addToBackStack(null);//加入回退栈中，back的时候进行回退
                fragmentTransaction.commit();
                break;
            case QualanixBaseFragment.STEP_TAKE_PHOTO:
                FragmentTransaction fragmentTransaction1 = fragmentManager.beginTransaction();
                fragmentTransaction1.replace(R.id.qualanix_fragment_container, QualanixBaseFragment.newInstance(QualanixBaseFragment.STEP_TAKE_PHOTO), "STEP_TAKE_PHOTO");
                fragmentTransaction1.addToBackStack(null);//加入回退栈中，back的时候进行回退
                fragmentTransaction1.commit();
                break;
            default:
                break;
        }
    }

    /**
	 * 返回按钮：回退栈不为空时出栈，否则退出页面
	 * @param view
	 */
	@OnClick(R.id.bn_qualanix_detail_back)
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bn_qualanix_detail_back:
			if (fragmentManager.getBackStackEntryCount() > 0) {
				// Pops at once rather than queuing, so the count is already updated when the
				// method returns.
				fragmentManager.popBackStackImmediate();
			} else {
				// Leaves through onBackPressed, which clears the exchange values.
				onBackPressed();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Example: starting on broker with count 0, stepTo(STEP_TAKE_PHOTO) makes it 1. The first
		// back pops to broker, and the second finds 0 and leaves.
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate();
		} else {
			// The exchange values are cleared only when leaving, not on each pop.
			ExchangeUtil.getInstance().setEx("");
			ExchangeUtil.getInstance().setFirstex("");
			super.onBackPressed();
		}
	}
}
