/*
 * Shows each operator by its name, so the inherited filter matches the typed text
 * case-insensitively against operator names.
 */
package com.lorvilix.recharge.Adapter;

import android.content.Context;

import com.lorvilix.recharge.Models.OperatorList;

import java.util.ArrayList;

/**
 * Lists operators by name, filtered by the typed text.
 */
public class SelectOperatorAdapter extends NameFilterAdapter<OperatorList> {

    public SelectOperatorAdapter(Context context, ArrayList<OperatorList> list) {
        super(context, list);
    }

    @Override
    String nameOf(OperatorList row) {
        return row.getOperatorName();
    }
}
