/*
 * Spinner adapter over ExchangeEntity2 items that labels each with its exchange name; the resource
 * argument is only passed on.
 */
package qualanix.adapter;

import android.content.Context;

import java.util.ArrayList;

import qualanix.entity.ExchangeEntity2;

/**
 * 交易所spinner适配器, 显示交易所名称.
 */
public class MyExchangeSpinnerAdapter extends MyBaseSpinnerAdapter<ExchangeEntity2> {

    public MyExchangeSpinnerAdapter(Context context, int resource, ArrayList<ExchangeEntity2> list) {
        super(context, resource, list);
    }

    @Override
    protected String getText(ExchangeEntity2 item) {
        return item.getExchangeName();
    }
}
