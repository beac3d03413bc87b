/*
 * String spinner adapter on the platform layouts that starts empty; setDatas swaps in a whole new
 * list.
 */
package qualanix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 显示字符串的下拉框适配器.
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

    public MySpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, new ArrayList<String>());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * 替换显示的字符串.
     */
    public void setDatas(ArrayList<String> datas) {
        clear();
        // By default ArrayAdapter notifies observers after clear and after addAll, so the spinner
        // redraws with the new strings.
        addAll(datas);
    }
}
