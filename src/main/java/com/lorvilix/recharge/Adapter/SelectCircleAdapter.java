package com.lorvilix.recharge.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorvilix.recharge.Models.CircleList;

import java.util.ArrayList;

/**
 * Lists circles by name; the filter keeps the rows whose name contains the typed text, and
 * getItem gives the filtered row's CircleList.
 */
public class SelectCircleAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<CircleList> list, filtered;

    public SelectCircleAdapter(Context context, ArrayList<CircleList> list) {
        this.context = context;
        this.list = list;
        this.filtered = list;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public CircleList getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(filtered.get(position).getCircleName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<CircleList> matches = new ArrayList<>();
                for (CircleList circle : list) {
                    if (circle.getCircleName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        matches.add(circle);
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
                filtered = (ArrayList<CircleList>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
