/*
 * Spinner adapter over BrokerEntity items that labels each with its broker name; the resource
 * argument is only passed on.
 */
package qualanix.adapter;

import android.content.Context;

import java.util.ArrayList;

import qualanix.entity.BrokerEntity;

/**
 * 券商spinner适配器, 显示券商名称.
 */
public class MyBrokerSpinnerAdapter extends MyBaseSpinnerAdapter<BrokerEntity> {

    public MyBrokerSpinnerAdapter(Context context, int resource, ArrayList<BrokerEntity> list) {
        super(context, resource, list);
    }

    @Override
    protected String getText(BrokerEntity item) {
        return item.getBrokerName();
    }
}
