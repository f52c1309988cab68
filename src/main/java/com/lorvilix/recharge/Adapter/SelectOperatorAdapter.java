package com.lorvilix.recharge.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lorvilix.recharge.Models.OperatorList;

import java.util.ArrayList;

/**
 * Lists operators by name; the filter keeps the rows whose name contains the typed text, and
 * getItem gives the filtered row's OperatorList.
 */
public class SelectOperatorAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private ArrayList<OperatorList> list, filtered;

    public SelectOperatorAdapter(Context context, ArrayList<OperatorList> list) {
        this.context = context;
        this.list = list;
        this.filtered = list;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public OperatorList getItem(int position) {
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
        ((TextView) convertView).setText(filtered.get(position).getOperatorName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<OperatorList> matches = new ArrayList<>();
                for (OperatorList operator : list) {
                    if (operator.getOperatorName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        matches.add(operator);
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
                filtered = (ArrayList<OperatorList>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
