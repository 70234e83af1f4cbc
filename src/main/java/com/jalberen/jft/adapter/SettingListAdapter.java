/*
 * Drives the text-only rows of the settings list from ItemModel entries, using only each entry's
 * text, and reports taps through its own OnItemClickListener interface. One view type means every
 * holder is a SettingViewHolder. Click handlers read the listener field at tap time, so it may be
 * set after binding.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ItemModel;

import java.util.List;

/**
 * 描述：设置界面的adapter
 */

public class SettingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ItemModel> items;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;

    public SettingListAdapter(Context context, List<ItemModel> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemClickListener listener){
        // Replaces any earlier listener, including for rows already bound.
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.setting_list_item,parent,false);
        return new SettingViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null list, an out-of-range position or a null entry leaves the row as it was.
        if(items!=null){
            if(position<items.size()){
                ItemModel itemModel = items.get(position);
                if(itemModel!=null){
                    SettingViewHolder viewHolder = (SettingViewHolder) holder;
                    viewHolder.nameView.setText(itemModel.getmText());
                    // A new handler on each bind keeps the reported position in step with the
                    // current binding.
                    viewHolder.itemView.setOnClickListener(view -> {
                        if(itemClickListener!=null){
                            itemClickListener.onItemClick(view,position);
                        }
                    });
                }
            }

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class SettingViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        public SettingViewHolder(View itemView) {
            super(itemView);
            // The label view is looked up by the id tv_query_item_name in setting_list_item.
            nameView = itemView.findViewById(R.id.tv_query_item_name);
        }
    }

    /**
     * 外界设置监听器接口
     */
    public interface OnItemClickListener{
        /**
         * Gets the tapped row view and the position it was bound with.
         */
        void onItemClick(View v,int position);
    }
}
