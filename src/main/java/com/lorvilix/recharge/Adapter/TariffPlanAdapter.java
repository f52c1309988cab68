/*
 * Binds each plan's amount, talktime, validity and long description into a row. On tap, it passes
 * the plan's amount string through select, which a subclass can override to reach a different
 * listener.
 */
package com.lorvilix.recharge.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvilix.recharge.Fragments.FullTalktime;
import com.lorvilix.recharge.Models.TariffPlanList;
import com.lorvilix.recharge.R;

import java.util.List;

/**
 * Lists mobile tariff plans, one row per plan; a tapped row hands its amount to the listener.
 */
public class TariffPlanAdapter extends RecyclerView.Adapter<TariffPlanAdapter.PlanViewHolder> {

    private List<TariffPlanList> list;
    private FullTalktime.OnTariffPlanSelectedListener listener;

    /**
     * The list is kept by reference, so pages the fragment appends show after it notifies this adapter.
     */
    public TariffPlanAdapter(List<TariffPlanList> list, RecyclerView recyclerView, FullTalktime.OnTariffPlanSelectedListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tariff_plan, parent, false);
        return new PlanViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PlanViewHolder holder, int i) {
        final TariffPlanList plan = list.get(i);
        // The texts are shown as the model gives them, with only a label prefix, and the amount
        // handed on by a tap is the same unprefixed value.
        holder.amount.setText("Rs. " + plan.getRechargeAmount());
        holder.talktime.setText("Talktime: " + plan.getRechargeTalktime());
        holder.validity.setText("Validity: " + plan.getRechargeValidity());
        holder.description.setText(plan.getRechargeLongDesc());
        // The listener is set on each bind with that bind's plan, so a recycled row reports the
        // plan it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(plan.getRechargeAmount());
            }
        });
    }

    /**
     * Package-private hook: TariffPlanDthAdapter overrides it and passes null for this listener,
     * so the base listener is reached only when this method is not overridden.
     */
    void select(String amount) {
        listener.onTariffPlanSelected(amount);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        TextView amount, talktime, validity, description;

        public PlanViewHolder(View itemView) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.plan_amount);
            talktime = (TextView) itemView.findViewById(R.id.plan_talktime);
            validity = (TextView) itemView.findViewById(R.id.plan_validity);
            description = (TextView) itemView.findViewById(R.id.plan_description);
        }
    }
}
