/*
 * Binds rebate balance entries into a RecyclerView, one row per entry showing available balance,
 * serial number and valid date. Only one view type exists, so every holder created is a
 * BalanceViewHolder.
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
import com.jalberen.jft.model.ResponseModel;

import java.util.List;

/**
 * 描述：推广收益列表的Adapter
 */

public class BalanceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, so the rows follow the caller's list.
     */
    private List<ResponseModel.RebateBalance.RebateBean> rebateBeans;
    private LayoutInflater inflater;

    public BalanceListAdapter(Context context, List<ResponseModel.RebateBalance.RebateBean> rebateBeans) {
        this.context = context;
        this.rebateBeans = rebateBeans;
        // Created once here and reused for every row that is inflated.
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_balance_list_item,parent,false);
        return new BalanceViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Keeps the single default type, so onCreateViewHolder can ignore its viewType argument
        // and the cast in onBindViewHolder always matches.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null list, a position at or past the size, or a null entry leaves the holder's views
        // unchanged instead of throwing.
        if(rebateBeans!=null){
            if(position<rebateBeans.size()){
                ResponseModel.RebateBalance.RebateBean rebateBean = rebateBeans.get(position);
                if(rebateBean!=null){
                    BalanceViewHolder balanceViewHolder = (BalanceViewHolder) holder;
                    // Each getter value is set as returned, with no formatting.
                    balanceViewHolder.availBalanceView.setText(rebateBean.getAvailBalance());
                    balanceViewHolder.snNoView.setText(rebateBean.getSnNo());
                    balanceViewHolder.validDateView.setText(rebateBean.getValidDate());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return rebateBeans.size();
    }

    class BalanceViewHolder extends RecyclerView.ViewHolder {
        TextView availBalanceView;
        TextView snNoView;
        TextView validDateView;

        /**
         * Looks up the three text views once, so binding does no view searches.
         */
        public BalanceViewHolder(View itemView) {
            super(itemView);
            availBalanceView =  itemView.findViewById(R.id.tv_avail_balance);
            snNoView =  itemView.findViewById(R.id.tv_sn_no);
            validDateView =  itemView.findViewById(R.id.tv_validdate);
        }
    }
}
