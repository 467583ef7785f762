/*
 * Binds a list of label/value pairs to list rows, one item_data row per DataModel. getView reuses
 * a recycled row when the ListView offers one, then fills its two TextViews from the item at that
 * position.
 */
package kg.infocom.eid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kg.infocom.eid.R;
import kg.infocom.eid.model.DataModel;

/**
 * Shows each DataModel as a label above its value.
 */
public class DataAdapter extends ArrayAdapter<DataModel> {

    public DataAdapter(Context context, ArrayList<DataModel> data) {
        super(context, R.layout.item_data, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds both TextViews, so item_data is inflated only when none is
        // offered. The false argument gives the row parent's layout params without adding it to
        // parent, which the ListView does itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_data, parent, false);
        // A null name or value shows as empty text, because TextView.setText treats null as "".
        DataModel item = getItem(position);
        ((TextView) row.findViewById(R.id.txt_item_name)).setText(item.getName());
        ((TextView) row.findViewById(R.id.txt_item_value)).setText(item.getValue());
        return row;
    }
}
