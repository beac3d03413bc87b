/*
 * ArrayAdapter inflates the standard platform row and fills it from toString, and both view
 * methods then replace that text with getText. Subclasses therefore only choose each item's label.
 */
package qualanix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 下拉框适配器: 每项显示 getText 给出的文字. The resource argument is not used; items use the
 * platform spinner layouts.
 */
public abstract class MyBaseSpinnerAdapter<T> extends ArrayAdapter<T> {

    public MyBaseSpinnerAdapter(Context context, int resource, ArrayList<T> list) {
        super(context, android.R.layout.simple_spinner_item, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * 该项显示的文字.
     */
    protected abstract String getText(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Overwriting after super keeps ArrayAdapter's view recycling. The cast holds because the
        // platform spinner rows are single TextViews.
        view.setText(getText(getItem(position)));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getText(getItem(position)));
        return view;
    }
}
