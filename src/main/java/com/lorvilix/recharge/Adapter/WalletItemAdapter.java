/*
 * Shows a fixed menu of wallet items, each a title with an icon, taken from two parallel arrays
 * indexed by row position. The row count comes from the title array, so the icon array must be at
 * least as long. Otherwise binding a later row throws ArrayIndexOutOfBoundsException.
 */
package com.lorvilix.recharge.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvilix.recharge.R;
import com.lorvilix.recharge.Utils.CustomTextviewRegular;

public class WalletItemAdapter extends RecyclerView.Adapter<WalletItemAdapter.MyViewHolder> {
    public int[] img;
    public String[] itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CustomTextviewRegular title;
        ImageView iv;

        public MyViewHolder(View view) {
            super(view);
            this.title = (CustomTextviewRegular) view.findViewById(R.id.title_name);
            this.iv = (ImageView) view.findViewById(R.id.img_icon);
        }
    }

    public WalletItemAdapter(String[] itemList, int[] img) {
        this.itemList = itemList;
        this.img = img;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_list_item_adapter, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(this.itemList[position]);
        // img holds drawable resource ids, one for each title at the same index.
        holder.iv.setImageResource(this.img[position]);
    }

    public int getItemCount() {
        return this.itemList.length;
    }
}
