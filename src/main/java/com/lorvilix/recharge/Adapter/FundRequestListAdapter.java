/*
 * Shows fund-request history as a RecyclerView list, with one row_fund_request row for each
 * FundRequestHistoryList entry. onCreateViewHolder inflates the row, and HistoryViewHolder looks
 * up its views once. onBindViewHolder then copies the entry's text fields into those views and
 * shows or hides the bank and transaction rows depending on the payment mode. The adapter reads
 * the list it was given directly, so the list's size at each call decides the row count.
 */
package com.lorvilix.recharge.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilix.recharge.Models.FundRequestHistoryList;
import com.lorvilix.recharge.R;

import java.util.ArrayList;

public class FundRequestListAdapter extends RecyclerView.Adapter<FundRequestListAdapter.HistoryViewHolder> {


    private ArrayList<FundRequestHistoryList> list;
    private Activity activity;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list appear
     * once the adapter is notified.
     */
    public FundRequestListAdapter(Activity activity, ArrayList<FundRequestHistoryList> list) {
        this.list = list;
        this.activity=activity;

    }

    @Override
    public FundRequestListAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_fund_request, parent, false);
            return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int i) {

        holder.tv_payment_mode.setText(list.get(i).getPaymentMode());
        holder.amount.setText(list.get(i).getAmount());
        holder.tv_transaction_no.setText(list.get(i).getChequeOrDDNumber());
        holder.tv_date.setText(list.get(i).getDateTime());
        holder.tv_remak.setText(list.get(i).getRemark());
        holder.tv_status.setText(list.get(i).getRequestStatus());
        holder.tv_to_bank.setText(list.get(i).getToBankName());
        holder.tv_from_bank.setText(list.get(i).getFromBankName());

        // Only an exact, case-sensitive "Cash" hides the transaction-number, from-bank and to-bank
        // rows, so "cash" would still show them. The payment mode must be non-null because equals
        // is called on it.
        if(list.get(i).getPaymentMode().equals("Cash")){
            holder.ll_transaction_no.setVisibility(View.GONE);
            holder.ll_from.setVisibility(View.GONE);
            holder.ll_to.setVisibility(View.GONE);

        } else {
            holder.ll_transaction_no.setVisibility(View.VISIBLE);
            holder.ll_from.setVisibility(View.VISIBLE);
            holder.ll_to.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Caches the row's views by id so that binding does not search the layout each time.
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView amount,tv_payment_mode,tv_date,tv_transaction_no,tv_remak,tv_to_bank,tv_from_bank,tv_status;
        LinearLayout ll_to,ll_from,ll_transaction_no;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            tv_payment_mode=(TextView)itemView.findViewById(R.id.tv_payment_mode);
            amount=(TextView)itemView.findViewById(R.id.amount);
            tv_transaction_no=(TextView)itemView.findViewById(R.id.tv_transaction_no);
            tv_date=(TextView)itemView.findViewById(R.id.tv_date);
            tv_remak=(TextView)itemView.findViewById(R.id.tv_remak);
            tv_status=(TextView)itemView.findViewById(R.id.tv_status);

            tv_to_bank=(TextView)itemView.findViewById(R.id.tv_to_bank);
            tv_from_bank=(TextView)itemView.findViewById(R.id.tv_from_bank);

            ll_transaction_no=(LinearLayout)itemView.findViewById(R.id.ll_transaction_no);
            ll_from=(LinearLayout)itemView.findViewById(R.id.ll_from);
            ll_to=(LinearLayout)itemView.findViewById(R.id.ll_to);


        }
    }

}
