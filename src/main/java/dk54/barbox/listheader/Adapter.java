/*
 * A BaseAdapter over a list owned by the caller, where every Item supplies its own view type and
 * view, so the adapter only forwards positions. Its Filter returns the whole list for any
 * constraint and then refreshes the view.
 */
package dk54.barbox.listheader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.List;

/**
 * Shows a list of Items, headers and rows, each drawn by the item itself. The filter keeps every
 * row, so an AutoCompleteTextView shows the server's suggestions as they came.
 */
public class Adapter extends BaseAdapter implements Filterable {

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }

    private final LayoutInflater inflater;
    /**
     * The caller's list itself is kept, not a copy, so changes to it show after
     * notifyDataSetChanged.
     */
    private final List<Item> items;

    public Adapter(Context context, List<Item> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id changes when its item moves.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two view types, so each Item's getViewType must return 0 or 1, as the RowType
        // ordinals do. ListView then passes getView only convert views of that same type.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(inflater, convertView);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Any constraint, including null or empty, yields every item.
                results.values = items;
                results.count = items.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
