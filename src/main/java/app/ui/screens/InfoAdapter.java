/*
 * Turns a list of RepairRequestFragment.SpinnerItem values into spinner rows. getView and
 * getDropDownView both call bindView. On first use, bindView inflates list_item_info and caches
 * its views in a ViewHolder stored as the row's tag, then fills title and subtitle from the item
 * at that position.
 */
package app.ui.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dratalor.syrotix.R;

import java.util.List;

/**
 * An adapter which displays info list items with a title and an optional subtitle
 */
public class InfoAdapter<T> extends ArrayAdapter<RepairRequestFragment.SpinnerItem<T>> {
    /**
     * The same list passed to the superclass; getCount and bindView both read from it.
     */
    private List<RepairRequestFragment.SpinnerItem<T>> items;
    private Context context;

    InfoAdapter(Context context, int resource, List<RepairRequestFragment.SpinnerItem<T>> objects) {
        super(context, resource, objects);
        items = objects;
        this.context = context;
    }

    private View bindView(View row, final int pos) {
        RepairRequestFragment.SpinnerItem<T> item = items.get(pos);
        ViewHolder holder;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row is created without parent layout params.
            row = inflater.inflate(R.layout.list_item_info, null, false);
            holder = new ViewHolder();
            holder.title = row.findViewById(R.id.tv_title);
            holder.subtitle = row.findViewById(R.id.tv_subtitle);
            if (item != null) {
                holder.description = item.description;
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        if (item != null) {
            holder.title.setText(item.title);
            holder.subtitle.setText(item.subtitle);
            // A null subtitle hides its view; because rows are reused, visibility is set on every
            // bind, not only when the row is created.
            holder.subtitle.setVisibility(item.subtitle == null ? View.GONE : View.VISIBLE);
        }
        return row;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position,  View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(convertView, position);
    }

    private static class ViewHolder {
        TextView title;
        TextView subtitle;
        String description;
    }
}
