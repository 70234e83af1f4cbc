/*
 * Shows a month of settlement records in a RecyclerView that mixes header, record and load-more
 * rows. Each record's content type picks its row: 0 is a header with the month label, order count,
 * sum and a filter icon; 1 is a record with type, amount, time and status; 3 is a load-more row.
 * Clicks on the filter icon and on record rows both go to the one ItemClickListener with their
 * position. Until setMonth is called the month label is null.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.DateUtils;

import java.util.List;

/**
 * 到账记录列表
 */
public class SettleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<ResponseModel.SettleList.RESULTLISTBean> items;
    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;

    private CardActionListener cardActionListener;

    private String month;
    private String monthLabel;

    public String getMonth() {
        return month;
    }

    /**
     * Expects month as YYYYMM with at least six characters: the first four become the year and the
     * next two the month, giving "YYYY年MM月". A shorter string throws
     * StringIndexOutOfBoundsException and a null one throws NullPointerException.
     */
    public void setMonth(String month) {
        this.month = month;
        this.monthLabel = month.substring(0, 4) + "年" + month.substring(4, 6) + "月";
    }

    public SettleListAdapter(Context context, List<ResponseModel.SettleList.RESULTLISTBean> records) {
        this.context = context;
        this.items = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResponseModel.SettleList.RESULTLISTBean record = items.get(position);
        if (record != null) {
            // The type comes from the record itself, the same value onCreateViewHolder used, so
            // each cast matches its holder class. Type 3 rows get no binding.
            switch (getItemViewType(position)) {
                // Header row: month label from setMonth, the record's order count, and its sum
                // prefixed with the yuan sign; the filter icon reports its click with this
                // position.
                case 0:
                    ((TitleItemViewHolder) holder).monthText.setText(this.monthLabel);
                    ((TitleItemViewHolder) holder).countText.setText(record.getCountOrder());
                    ((TitleItemViewHolder) holder).totalText.setText("¥" + record.getSumAmount());
                    // 筛选点击
                    ((TitleItemViewHolder) holder).filterIcon.setOnClickListener(v -> {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    });
                    break;
                // Record row: trade type, amount with the yuan suffix, formatted time and
                // settlement status.
                case 1:
                    ((ContentItemViewHolder) holder).tradeType.setText(record.getJyStatus());
                    ((ContentItemViewHolder) holder).amount.setText(record.getAmount() + "元");
                    // An empty time sets empty text so a reused row does not keep the previous
                    // record's time; otherwise the compact date-time string is parsed and
                    // reformatted with DATETIME_PATTERN.
                    if (!TextUtils.isEmpty(record.getTrtm())) {
                        ((ContentItemViewHolder) holder).time.setText(DateUtils.formatDate(DateUtils.parseDate(record.getTrtm(), DateUtils.COMPACT_DATETIME_PATTERN), DateUtils.DATETIME_PATTERN));
                    } else {
                        ((ContentItemViewHolder) holder).time.setText("");
                    }
                    ((ContentItemViewHolder) holder).status.setText(record.getJsStatus());
                    // 点击事件
                    if (itemClickListener != null) {
                        // The click handler is attached only when a listener is registered at bind
                        // time, and the listener is checked again when the click happens.
                        holder.itemView.setOnClickListener(v -> {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, position);
                            }
                        });
                    }
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // Maps content types to layouts: 0 header, 1 record, 3 load-more row.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_recyclerview_settlelist_titleitem, parent, false);
                holder = new TitleItemViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.layout_recyclerview_settlelist_contentitem, parent, false);
                holder = new ContentItemViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_recylerview_moreitem, parent, false);
                holder = new LoadMoreViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Every record, header rows included, counts as one row.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type stored on each record, so the data list decides where header and
        // load-more rows appear.
        return items.get(position).getContentType();
    }

    /**
     * item点击事件
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCardActionListener(CardActionListener cardActionListener) {
        this.cardActionListener = cardActionListener;
    }

    /**
     * Holds the header row's month, count, total and filter-icon views.
     */
    public static class TitleItemViewHolder extends RecyclerView.ViewHolder {
        TextView monthText;
        TextView countText;
        TextView totalText;
        ImageView filterIcon;


        public TitleItemViewHolder(View itemView) {
            super(itemView);
            monthText = itemView.findViewById(R.id.tv_tradedate_month);
            countText = itemView.findViewById(R.id.tv_trade_count);
            totalText = itemView.findViewById(R.id.tv_trade_total);
            filterIcon = itemView.findViewById(R.id.img_date_filter);
        }
    }

    public static class ContentItemViewHolder extends RecyclerView.ViewHolder {
        TextView tradeType;
        TextView amount;
        TextView time;
        TextView status;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            tradeType = itemView.findViewById(R.id.tv_trade_type);
            amount = itemView.findViewById(R.id.tv_trade_amount);
            time = itemView.findViewById(R.id.tv_trade_time);
            status = itemView.findViewById(R.id.tv_trade_status);
        }
    }

    /**
     * Holds the load-more row's text view; onBindViewHolder leaves it as inflated.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.tv_loadmore);
        }
    }
}
