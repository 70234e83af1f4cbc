/*
 * Lists feedback entries with title and creation time and reports row taps, with the tapped
 * position, to an ItemClickListener. The listener can be set before or after binding, because each
 * click handler reads the field when the click happens.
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
import com.jalberen.jft.utils.DateUtils;

import java.util.List;

/**
 * 描述：意见反馈列表
 */

public class FeedBackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ResponseModel.FeedBackList.RESULTLISTBean> feedbacks;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public FeedBackListAdapter(Context context, List<ResponseModel.FeedBackList.RESULTLISTBean> feedbacks) {
        this.context = context;
        this.feedbacks = feedbacks;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The position is used directly as the list index; a null entry leaves the row and its old
        // click handler as they were.
        ResponseModel.FeedBackList.RESULTLISTBean feedback = feedbacks.get(position);
        if(feedback!=null){
            ContentItemViewHolder viewHolder = (ContentItemViewHolder) holder;
            viewHolder.titleView.setText(feedback.getTitle());
            // The creation time's getTime() value is formatted with DateUtils.DATE_PATTERN, so
            // getDtCte() must not return null for a bound entry.
            viewHolder.timeView.setText(DateUtils.formatTimestamp(feedback.getDtCte().getTime(),DateUtils.DATE_PATTERN));
            // Each bind replaces the handler from the row's earlier use, so a tap reports the
            // position bound last.
            viewHolder.itemView.setOnClickListener(view -> {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(view,position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_recyclerview_feedback_contentitem,parent,false);
        return new ContentItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return feedbacks.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        // Replaces any earlier listener; rows already bound use the new one on their next tap.
        this.itemClickListener = itemClickListener;
    }

    public static class ContentItemViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView timeView;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_feedback_title);
            timeView = itemView.findViewById(R.id.tv_feedback_time);
        }
    }
}
