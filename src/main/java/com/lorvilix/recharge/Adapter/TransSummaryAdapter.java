/*
 * Shows a list of transaction summaries in a RecyclerView with two row kinds, chosen by whether a
 * list slot holds an entry or null. A null slot is drawn as an indeterminate progress row, and a
 * non-null entry is drawn as a row of six text fields. The adapter keeps the caller's list
 * reference and does not copy it, so changes the caller makes to that list appear once the adapter
 * is notified.
 */
package com.lorvilix.recharge.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvilix.recharge.Models.TransactionSummarryList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.OnLoadMoreListener;

import java.util.List;

/**
 * A raw RecyclerView.Adapter, so holders arrive as the base ViewHolder type and onBindViewHolder
 * tells them apart with instanceof.
 */
public class TransSummaryAdapter extends RecyclerView.Adapter {
    List<TransactionSummarryList> list;
    /**
     * These are the view type codes returned by getItemViewType: 1 for a data row and 0 for a
     * progress row.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    public TransSummaryAdapter(List<TransactionSummarryList> transactions, RecyclerView recyclerView) {
        list = transactions;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry at the position selects the progress row. For example, a list of [a, b,
        // null] yields types 1, 1, 0.
        return list.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.trans_summary_adapter, parent, false);
            vh = new TransViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TransViewHolder) {
            final TransViewHolder transHolder = (TransViewHolder) holder;
            transHolder.transID.setText(list.get(position).getTransID());
            transHolder.amountTxt.setText(list.get(position).getAmount());
            transHolder.narrationTxt.setText(list.get(position).getNarration());
            transHolder.transDate.setText(list.get(position).getDateTime());
            transHolder.remainBalance.setText(list.get(position).getBalance());
            // The transaction type is wrapped in parentheses, so a type of Credit shows as
            // (Credit).
            transHolder.transType.setText("(" + list.get(position).getTransType() + ")");
        } else {
            ProgressViewHolder progressbar = (ProgressViewHolder) holder;
            // Progress rows carry no data, so binding only makes the spinner indeterminate.
            progressbar.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Null placeholder slots are counted too, since each one is drawn as a progress row.
        return list.size();
    }

    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            // Looks up the spinner by its id in the progressbar layout inflated by
            // onCreateViewHolder.
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public static class TransViewHolder extends RecyclerView.ViewHolder {
        TextView amountTxt, narrationTxt, transID, transDate, remainBalance, transType;
        public TransViewHolder(View view) {
            super(view);
            transType = (TextView) view.findViewById(R.id.trans_type);
            amountTxt = (TextView) view.findViewById(R.id.amount);
            narrationTxt = (TextView) view.findViewById(R.id.narration);
            transID = (TextView) view.findViewById(R.id.trans_id);
            transDate = (TextView) view.findViewById(R.id.date_time);
            remainBalance = (TextView) view.findViewById(R.id.remain_balance);
        }
    }
}
