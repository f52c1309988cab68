/*
 * Keeps the full list and a filtered view of it, and the filtered view starts as the full list
 * itself. Counts, rows and getItem all read the filtered view. Each filter run builds a new list
 * of matches from the full list, and publishResults swaps it in and redraws, so the full list is
 * never changed.
 */
package com.lorvilix.recharge.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists rows by name; the filter keeps the rows whose name contains the typed text, and getItem
 * gives the filtered row.
 */
public abstract class NameFilterAdapter<T> extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<T> list, filtered;

    NameFilterAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
        this.filtered = list;
    }

    /**
     * The text each subclass shows for a row; the typed text is also matched against it.
     */
    abstract String nameOf(T row);

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public T getItem(int position) {
        // Positions refer to the filtered rows, so after typing, position 0 is the first match
        // rather than the first row of the full list.
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // simple_list_item_1 has a TextView as its root, which the cast below relies on.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(nameOf(filtered.get(position)));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<T> matches = new ArrayList<>();
                for (T row : list) {
                    // Case-insensitive substring match: typing "mu" keeps "Mumbai" and drops
                    // "Delhi", and an empty string keeps every row.
                    if (nameOf(row).toLowerCase().contains(constraint.toString().toLowerCase())) {
                        matches.add(row);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = (ArrayList<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
