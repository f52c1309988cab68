/*
 * Shows recharge history rows in a RecyclerView, and lets each row's retry button reopen the
 * matching recharge screen prefilled with that entry's data. onCreateViewHolder inflates
 * recharge_history_adapter into a HistoryViewHolder. onBindViewHolder fills the row's text,
 * colours the status, and attaches a click listener that chooses the target Activity from the
 * entry's service type id. Service types 1 to 6 are started for a result with request code CODE
 * through the context cast to Activity, while types 7 to 9 are started plainly. The loading flag,
 * listener and Prog value are only stored.
 */
package com.lorvilix.recharge.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvilix.recharge.Activity.DTHActivity;
import com.lorvilix.recharge.Activity.DatacardActivity;
import com.lorvilix.recharge.Activity.ElectricityActivity;
import com.lorvilix.recharge.Activity.GASActivity;
import com.lorvilix.recharge.Activity.InsuranceActivity;
import com.lorvilix.recharge.Activity.LandlineActivity;
import com.lorvilix.recharge.Activity.MobileActivity;
import com.lorvilix.recharge.Activity.RechargeHistory;
import com.lorvilix.recharge.Models.RechargeHistoryList;
import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.OnLoadMoreListener;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class RechargeHistoryAdapter extends RecyclerView.Adapter<RechargeHistoryAdapter.HistoryViewHolder> {

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    List<RechargeHistoryList> list;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private Context context;
    private int visibleThreshold = 5;
    /**
     * Request code passed to startActivityForResult for service types 1 to 6; it is static, so
     * every instance shares the value 1.
     */
    private static int CODE = 1;
    private boolean Prog;

    /**
     * The context must be an Activity, because the retry handler casts it to start screens for a
     * result; the RecyclerView argument is not kept.
     */
    public RechargeHistoryAdapter(List<RechargeHistoryList> list, RecyclerView recyclerView, boolean Prog, RechargeHistory context) {
        this.list = list;
        this.Prog=Prog;
        this.context=context;
    }


    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recharge_history_adapter, parent, false);
        return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {

        // Wraps the operator name in parentheses, so an operator "X" shows as "(X)".
        holder.operatorName.setText("("+list.get(position).getOperatorName()+")");
        // Amount, API transaction id, number, date, operator ref and transaction id are shown
        // exactly as received, with no formatting.
        holder.amountTxt.setText(list.get(position).getRechargeAmount());
        holder.apiID.setText(list.get(position).getAPITransID());
        holder.mobile.setText(list.get(position).getRechargeNumber());
        // Prefixes the status, so "Failed" shows as "Recharge Failed"; the colour checks below
        // still compare the raw status.
        holder.statusTxt.setText("Recharge "+list.get(position).getRechargeStatus());
        holder.historyDate.setText(list.get(position).getDateTime());
        holder.operatorRef.setText(list.get(position).getOperatorRef());
        holder.TransID.setText(list.get(position).getTransID());

        // Every branch sets a colour because rows are recycled and would otherwise keep an earlier
        // row's colour. The tests are exact and case-sensitive, so only "Failed" and "Pending" get
        // their own colours, and any other value, including "failed", gets the third colour.
        if (list.get(position).getRechargeStatus().equals("Failed")){
            holder.statusTxt.setTextColor(Color.parseColor("#B71C1C"));
        }else if (list.get(position).getRechargeStatus().equals("Pending")) {
            holder.statusTxt.setTextColor(Color.parseColor("#FFD600"));
        }else {
            holder.statusTxt.setTextColor(Color.parseColor("#1B5E20"));
        }

        // A new listener replaces the old one on each bind. It captures the position passed in, so
        // a click reads the entry that was at that position when the row was bound.
        holder.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The service type id must be a decimal integer string, or Integer.parseInt throws
                // NumberFormatException; each else-if parses it again. Types 1 and 2 both open
                // MobileActivity and are told apart only by the "plan" extra, "pre" or "post".
                if (Integer.parseInt(list.get(position).getServiceTypeId())==1){
                    // The mobile screen receives the number under "mobile", while every other
                    // screen here receives it under "number".
                    Intent intent = new Intent(context, MobileActivity.class);
                    intent.putExtra("plan", "pre");
                    intent.putExtra("mobile",list.get(position).getRechargeNumber());
                    intent.putExtra("circle",list.get(position).getCircleId());
                    intent.putExtra("operator",list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    // setFlags replaces any flags already on the intent with
                    // FLAG_ACTIVITY_CLEAR_TASK alone.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity) context).startActivityForResult(intent, CODE);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==2) {
                    Intent intent = new Intent(context, MobileActivity.class);
                    intent.putExtra("plan", "post");
                    intent.putExtra("mobile",list.get(position).getRechargeNumber());
                    intent.putExtra("circle",list.get(position).getCircleId());
                    intent.putExtra("operator",list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity) context).startActivityForResult(intent, CODE);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==3) {
                    // Types 3 and 4 open the same DatacardActivity with identical extras, so
                    // nothing in the intent distinguishes them.
                    Intent intent = new Intent(context, DatacardActivity.class);
                    intent.putExtra("number",list.get(position).getRechargeNumber());
                    intent.putExtra("circle",list.get(position).getCircleId());
                    intent.putExtra("operator",list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity) context).startActivityForResult(intent, CODE);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==4) {
                    Intent intent = new Intent(context, DatacardActivity.class);
                    intent.putExtra("number",list.get(position).getRechargeNumber());
                    intent.putExtra("circle",list.get(position).getCircleId());
                    intent.putExtra("operator",list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity) context).startActivityForResult(intent, CODE);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==5) {
                    // The DTH and landline cases send the same four extras as the datacard case,
                    // including the circle id.
                    Intent intent = new Intent(context, DTHActivity.class);
                    intent.putExtra("number",list.get(position).getRechargeNumber());
                    intent.putExtra("circle",list.get(position).getCircleId());
                    intent.putExtra("operator",list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity) context).startActivityForResult(intent, CODE);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==6) {
                    Intent intent = new Intent(context, LandlineActivity.class);
                    intent.putExtra("number",list.get(position).getRechargeNumber());
                    intent.putExtra("circle",list.get(position).getCircleId());
                    intent.putExtra("operator",list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ((Activity) context).startActivityForResult(intent, CODE);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==7) {
                    // From type 7 on, no circle extra is sent, and the screen is started with
                    // context.startActivity, so no result comes back under CODE.
                    Intent intent = new Intent(context, ElectricityActivity.class);
                    intent.putExtra("number", list.get(position).getRechargeNumber());
                    intent.putExtra("operator", list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==8) {
                    Intent intent = new Intent(context, GASActivity.class);
                    intent.putExtra("number", list.get(position).getRechargeNumber());
                    intent.putExtra("operator", list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())==9) {
                    Intent intent = new Intent(context, InsuranceActivity.class);
                    intent.putExtra("number", list.get(position).getRechargeNumber());
                    intent.putExtra("operator", list.get(position).getOperatorId());
                    intent.putExtra("amount",list.get(position).getRechargeAmount());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }else if (Integer.parseInt(list.get(position).getServiceTypeId())!=10) {
                    Integer.parseInt(list.get(position).getServiceTypeId());
                }
            }
        });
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


    /**
     * Caches the row's text views and retry button by id; btnRetry is a FancyButton from the
     * fancybuttons library.
     */
    public static class HistoryViewHolder  extends RecyclerView.ViewHolder{
        TextView operatorName, amountTxt, historyDate,statusTxt,mobile,TransID,apiID,operatorRef;
        FancyButton btnRetry;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            operatorName=(TextView)itemView.findViewById(R.id.recharge_operator);
            amountTxt=(TextView)itemView.findViewById(R.id.amount);
            statusTxt=(TextView)itemView.findViewById(R.id.recharge_status);
            TransID=(TextView)itemView.findViewById(R.id.txn_id);
            historyDate=(TextView)itemView.findViewById(R.id.date_time);
            mobile=(TextView)itemView.findViewById(R.id.recharge_mobile);
            apiID=(TextView)itemView.findViewById(R.id.api_id);
            operatorRef=(TextView)itemView.findViewById(R.id.operatorRef);
            btnRetry=(FancyButton) itemView.findViewById(R.id.retry_btn);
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
