/*
 * Spinner adapter over AreaEntity items that labels each with its area name; the resource argument
 * is only passed on to the base class.
 */
package qualanix.adapter;

import android.content.Context;

import java.util.ArrayList;

import qualanix.entity.AreaEntity;

/**
 * 地区spinner适配器, 显示地区名称.
 */
public class MyAreaSpinnerAdapter extends MyBaseSpinnerAdapter<AreaEntity> {

    public MyAreaSpinnerAdapter(Context context, int resource, ArrayList<AreaEntity> list) {
        super(context, resource, list);
    }

    @Override
    protected String getText(AreaEntity item) {
        return item.getAreaName();
    }
}
