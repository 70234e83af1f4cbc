/*
 * Lists help questions by title and passes row taps, with the bound position, to an
 * ItemClickListener. Each click handler reads the listener field at tap time, so the setter can be
 * called at any point.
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
 * 描述：帮助问题列表Adapter
 */

public class HelpListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ResponseModel.QuestionList.RESULTLISTBean> questions;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public HelpListAdapter(Context context, List<ResponseModel.QuestionList.RESULTLISTBean> questions) {
        this.context = context;
        this.questions = questions;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The position is used directly as the list index; a null entry leaves the row as it was.
        ResponseModel.QuestionList.RESULTLISTBean question = questions.get(position);
        if(question!=null){
            ContentItemViewHolder viewHolder = (ContentItemViewHolder) holder;
            viewHolder.questionTitleView.setText(question.getTitle());
            // Rebinding a recycled row replaces its handler, so the reported position always
            // matches the last bind.
            viewHolder.itemView.setOnClickListener(view -> {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(view,position);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_recyclerview_question_item,parent,false);
        return new ContentItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    public void setItemClickListener(ItemClickListener listener){
        // Replaces any earlier listener; rows already bound will use it on their next tap.
        this.itemClickListener = listener;
    }

    public static class ContentItemViewHolder extends RecyclerView.ViewHolder{
        TextView questionTitleView;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            questionTitleView =  itemView.findViewById(R.id.tv_question_title);
        }
    }
}
