/*
 * Makes the button a once-per-second countdown. startCountDown disables it, shows the remaining
 * seconds and posts a delayed message. The handler then decrements the shared count and reposts
 * until the count reaches zero. At zero it restores the text captured at construction and enables
 * the button. cancelCountDown removes pending ticks and re-enables the button without changing its
 * text.
 */
package qualanix.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import com.lidroid.xutils.util.LogUtils;

public class CountDownButton extends Button {

    private static final int COUNT_DOWN = 0x100;
    private int count = 0;
    private String oldText;


    public CountDownButton(Context context) {
        this(context, null);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEnabled(true);
        // Captured once here, after the superclass has applied any XML text, so text set later is
        // not what the countdown restores.
        oldText = this.getText().toString();
    }

    /**
     * A count of zero or less is only stored; the button keeps its state and no tick is posted.
     */
    public void startCountDown(int count) {
        this.count = count;
        if (count > 0) {
            setEnabled(false);
            setText("(剩余" + count + "秒)");
            // For example, startCountDown(3) shows 3, then 2 and 1 on the next two ticks, and the
            // third tick restores the text three seconds after the start.
            handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
        }
    }

    public void cancelCountDown() {
        setEnabled(true);
        count = 0;
        handler.removeMessages(COUNT_DOWN);
    }

    /**
     * Created along with the view, so ticks run on the looper of the thread that constructed it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN:
                    LogUtils.d("count down count:" + count);
                    count--;
                    if (count > 0) {
                        CountDownButton.this.setText("(剩余" + count + "秒)");
                        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                    }else if(count == 0){
                        CountDownButton.this.setEnabled(true);
                        CountDownButton.this.setText(oldText);
                        LogUtils.d("count down end");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
