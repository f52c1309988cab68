package com.lorvilix.recharge.Adapter;

import android.support.v7.widget.RecyclerView;

import com.lorvilix.recharge.Fragments.TariffPlanDTHFragment;
import com.lorvilix.recharge.Models.TariffPlanList;

import java.util.List;

/**
 * Lists DTH and data card plans with the mobile plans' rows; a tapped row hands its amount to the
 * DTH fragment's listener.
 */
public class TariffPlanDthAdapter extends TariffPlanAdapter {

    private TariffPlanDTHFragment.OnTariffPlanSelectedListener listener;

    public TariffPlanDthAdapter(List<TariffPlanList> list, RecyclerView recyclerView, TariffPlanDTHFragment.OnTariffPlanSelectedListener listener) {
        super(list, recyclerView, null);
        this.listener = listener;
    }

    @Override
    void select(String amount) {
        listener.onTariffPlanSelected(amount);
    }
}
