/*
 * Lists notices, showing a title and a second text for each row, and passes row taps to an
 * ItemClickListener with the bound position. The listener is read at tap time, so it may be set
 * after the rows are bound.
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
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;

import java.util.List;

/**
 * 描述：消息列表Adapter
 */

public class NoticeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ResponseModel.Notice> notices;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public NoticeListAdapter(Context context, List<ResponseModel.Notice> notices) {
        this.context = context;
        this.notices = notices;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The position is used directly as the list index; a null notice leaves the row unchanged.
        ResponseModel.Notice notice = notices.get(position);
        if(notice!=null){
            ContentItemViewHolder viewHolder = (ContentItemViewHolder) holder;
            viewHolder.titleView.setText(notice.getTITLE());
            // The second text is taken from getLastId(), set as returned.
            viewHolder.releaseTimeView.setText(notice.getLastId());
            // Replaced on every bind, so a recycled row reports its current position.
            viewHolder.itemView.setOnClickListener(view -> {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(view,position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_recyclerview_notice_contentitem,parent,false);
        return new ContentItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public void setItemClickListener(ItemClickListener listener){
        // Replaces any earlier listener for all rows, including those already bound.
        this.itemClickListener = listener;
    }

    public static class ContentItemViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView releaseTimeView;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            titleView =  itemView.findViewById(R.id.tv_notice_title);
            releaseTimeView =  itemView.findViewById(R.id.tv_release_time);
        }
    }
}
