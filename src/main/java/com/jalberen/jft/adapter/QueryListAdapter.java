/*
 * Drives a list of icon-and-label query rows from ItemModel entries and reports taps through its
 * own OnItemClickListener interface. A single view type means every holder is a QueryViewHolder,
 * so the cast in onBindViewHolder always matches. Click handlers read the listener field at tap
 * time.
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

public class QueryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ItemModel> items;
    private LayoutInflater inflater;

    private OnItemClickListener itemClickListener;

    public QueryListAdapter(Context context, List<ItemModel> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemClickListener listener){
        // Replaces any earlier listener; rows already bound pick it up on their next tap.
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.query_list_item,parent,false);
        return new QueryViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null list, an out-of-range position or a null entry leaves the holder untouched.
        if(items!=null){
            if(position<items.size()){
                ItemModel itemModel = items.get(position);
                if(itemModel!=null){
                    QueryViewHolder queryViewHolder = (QueryViewHolder) holder;
                    // getmImage() is used as a drawable resource id and getmText() as the row
                    // label.
                    queryViewHolder.iconView.setImageResource(itemModel.getmImage());
                    queryViewHolder.nameView.setText(itemModel.getmText());
                    // Rebound rows get a new handler, so the reported position is the latest one
                    // bound.
                    queryViewHolder.itemView.setOnClickListener(view -> {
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

    class QueryViewHolder extends RecyclerView.ViewHolder{
        ImageView iconView;
        TextView nameView;
        public QueryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.img_icon);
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
