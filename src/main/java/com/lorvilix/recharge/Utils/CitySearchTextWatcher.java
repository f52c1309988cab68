/*
 * Filters an operator or circle list as the user types. The from flag chooses the target adapter.
 * afterTextChanged lowercases the text and passes it to that adapter's filter.
 */
package com.lorvilix.recharge.Utils;

import android.text.Editable;
import android.text.TextWatcher;

import com.lorvilix.recharge.Adapter.SelectCircleAdapter;
import com.lorvilix.recharge.Adapter.SelectOperatorAdapter;

public class CitySearchTextWatcher implements TextWatcher {
    private SelectOperatorAdapter operatorAdapter;
    private SelectCircleAdapter circleAdapter;
    private String from;

    /**
     * Only the adapter passed in is set; the other stays null.
     */
    public CitySearchTextWatcher(SelectOperatorAdapter adapter, String from){
        this.operatorAdapter = adapter;
        this.from = from;
    }
    public CitySearchTextWatcher(SelectCircleAdapter adapter, String from){
        this.circleAdapter = adapter;
        this.from = from;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // from must be non-null. It must be "operator" exactly when the operator constructor was
        // used; any other value uses the circle adapter.
        if (from.equals("operator"))
            operatorAdapter.getFilter().filter(s.toString().toLowerCase());
        else
            circleAdapter.getFilter().filter(s.toString().toLowerCase());
    }
}
