package com.lorvilix.recharge.Adapter;

import android.content.Context;

import com.lorvilix.recharge.Models.CircleList;

import java.util.ArrayList;

/**
 * Lists circles by name, filtered by the typed text.
 */
public class SelectCircleAdapter extends NameFilterAdapter<CircleList> {

    public SelectCircleAdapter(Context context, ArrayList<CircleList> list) {
        super(context, list);
    }

    @Override
    String nameOf(CircleList row) {
        return row.getCircleName();
    }
}
