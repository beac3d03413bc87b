/*
 * Spinner adapter over bank name strings, each shown unchanged; the resource argument is only
 * passed on.
 */
package qualanix.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 银行spinner适配器, 显示银行名称.
 */
public class MyBankSpinnerAdapter extends MyBaseSpinnerAdapter<String> {

    public MyBankSpinnerAdapter(Context context, int resource, ArrayList<String> list) {
        super(context, resource, list);
    }

    @Override
    protected String getText(String item) {
        return item;
    }
}
