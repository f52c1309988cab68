/*
 * Lists raised disputes in a RecyclerView using two row kinds: a dispute row filled from a
 * RaiseDisputeSummaryList entry, and a progress-bar row. getItemViewType picks the kind by
 * position, onCreateViewHolder inflates the matching layout, and onBindViewHolder tells the kinds
 * apart by holder class. The item count is the list size. The loading flag and the load-more
 * listener are only stored, through setLoaded and setOnLoadMoreListener.
 */
package com.lorvilix.recharge.Adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorvilix.recharge.Models.RaiseDisputeSummaryList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.CustomTextviewRegular;
import com.lorvilix.recharge.Utils.OnLoadMoreListener;

import java.util.List;

public class RaiseDisputeSummaryAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; they must
     * differ for the two row kinds to be told apart.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    List<RaiseDisputeSummaryList> list;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private int visibleThreshold = 5;
    private boolean Prog;

    /**
     * Only the list is kept; the RecyclerView argument is not stored.
     */
    public RaiseDisputeSummaryAdapter(List<RaiseDisputeSummaryList> list, RecyclerView recyclerView) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("position Value",""+position+Prog);
        // Positions inside the list get a dispute row, and any position past its end gets a
        // progress row. For example, with 3 entries, positions 0 to 2 are items and 3 would be a
        // progress row.
        return (list.size() > position) ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.raise_dispute_adapter, parent, false);
            return new HistoryViewHolder(v);
        } else if(viewType == VIEW_PROG){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar, parent, false);
            return new ProgressViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's class rather than the view type, and any holder that is not a
        // HistoryViewHolder is cast to ProgressViewHolder.
        if (holder instanceof HistoryViewHolder) {

            HistoryViewHolder historyHolder = (HistoryViewHolder) holder;

            historyHolder.TransID.setText(list.get(position).getTransID());
            historyHolder.disputeDate.setText(list.get(position).getDateTime());
            historyHolder.remark.setText(list.get(position).getDisputeRemark());
            historyHolder.msg.setText(list.get(position).getMessage());
            historyHolder.disputeStatus.setText(list.get(position).getDisputeStatus());

        } else {

            ((RaiseDisputeSummaryAdapter.ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Clears the loading flag, which no method of this adapter reads.
     */
    public void setLoaded() {
        loading = false;
    }


    public static class HistoryViewHolder  extends RecyclerView.ViewHolder{
        CustomTextviewRegular remark,msg,TransID,disputeDate,disputeStatus;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            remark=(CustomTextviewRegular)itemView.findViewById(R.id.txtremark);
            msg=(CustomTextviewRegular)itemView.findViewById(R.id.txtmessage);
            TransID=(CustomTextviewRegular)itemView.findViewById(R.id.trans_id);
            disputeDate=(CustomTextviewRegular)itemView.findViewById(R.id.date_time);
            disputeStatus=(CustomTextviewRegular)itemView.findViewById(R.id.disput_status);

        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

}
