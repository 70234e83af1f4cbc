/*
 * Drives a list of icon-and-label rows built from ItemModel entries, and reports taps through its
 * own OnItemClickListener interface. Only one view type is used, so every holder is a
 * MineViewHolder. Each row's click handler reads the listener field at tap time.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ItemModel;

import java.util.List;

public class MineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ItemModel> items;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;

    public MineListAdapter(Context context, List<ItemModel> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.mine_list_item,parent,false);
        return new MineViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null list, an out-of-range position or a null entry leaves the holder as it was,
        // including its old click handler.
        if(items!=null){
            if(position<items.size()){
                ItemModel itemModel = items.get(position);
                if(itemModel!=null){
                    MineViewHolder mineViewHolder = (MineViewHolder) holder;
                    // getmImage() is used as a drawable resource id and getmText() as the label.
                    mineViewHolder.iconView.setImageResource(itemModel.getmImage());
                    mineViewHolder.nameView.setText(itemModel.getmText());
                    // Setting a handler on each bind replaces the one from the row's earlier
                    // position.
                    mineViewHolder.itemView.setOnClickListener(view -> {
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
        // Unlike onBindViewHolder, this makes no null check on items.
        return items.size();
    }

    class MineViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        public MineViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
            nameView = itemView.findViewById(R.id.tv_mine_item_name);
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
