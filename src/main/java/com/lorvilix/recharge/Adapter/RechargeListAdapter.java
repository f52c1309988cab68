/*
 * Shows a list of named icons, pairing the name and img lists by index, so entry i shows
 * name.get(i) with the drawable id img.get(i). On every bind, the row's width is set to a fraction
 * of the screen width.
 */
package com.lorvilix.recharge.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.CustomTextviewRegular;

import java.util.ArrayList;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.MyViewHolder> {


    /**
     * Parallel lists: img must hold at least as many entries as name, because the item count comes
     * from name alone.
     */
    public ArrayList<String> name;
    public ArrayList<Integer> img;
    public Activity context;

    public RechargeListAdapter(Activity context, ArrayList<String> name, ArrayList<Integer> img) {

        this.name = name;
        this.img = img;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_list_item_adapter, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.title.setText(name.get(position));
        holder.iconImg.setImageResource(img.get(position));

        //calculating width of device
        DisplayMetrics metrics = new DisplayMetrics();
        // Screen metrics are read from the Activity's default display on every bind, so the
        // context must be the Activity that hosts the list.
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // Width is the screen width divided by 3.2, so about three items and part of a fourth fit
        // across. For example, 1080 pixels gives 337.5, which the int cast truncates to 337.
        holder.ll_list_item.getLayoutParams().width= (int) (screenWidth/3.2);


    }

    @Override
    public int getItemCount() {
        return name.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextviewRegular title;
        ImageView iconImg;
        LinearLayout ll_list_item;



        public MyViewHolder(View itemView) {
            super(itemView);

            title = (CustomTextviewRegular) itemView.findViewById(R.id.title_name);
            iconImg = (ImageView) itemView.findViewById(R.id.img_icon);
            ll_list_item = (LinearLayout) itemView.findViewById(R.id.ll_list_item);

        }
    }

}
