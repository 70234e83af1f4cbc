/*
 * Shows a month of transactions in a RecyclerView mixing header, transaction and load-more rows,
 * chosen by each record's content type (0, 1 and 3). Header rows show the month label built by
 * setMonth with the record's count and amount total, and their filter icon reports clicks.
 * Transaction rows turn the trade-type code into a name through tradeTypeName, reformat the
 * compact trade date and show the amount in yuan. Both kinds of click go to one ItemClickListener
 * with the row position.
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
 * 交易列表TradeListAdapter
 */
public class TradeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<ResponseModel.TradeList.RESULTLISTBean.TradeListBean> items;
    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;

    private CardActionListener cardActionListener;

    private String month;
    /**
     * Starts empty, so a header bound before setMonth shows a blank month instead of null.
     */
    private String monthLabel = "";

    public String getMonth() {
        return month;
    }

    /**
     * Expects month as YYYYMM with at least six characters, giving "YYYY年MM月"; a shorter string
     * throws StringIndexOutOfBoundsException.
     */
    public void setMonth(String month) {
        this.month = month;
        this.monthLabel = month.substring(0, 4) + "年" + month.substring(4, 6) + "月";
    }

    public TradeListAdapter(Context context, List<ResponseModel.TradeList.RESULTLISTBean.TradeListBean> records) {
        this.context = context;
        this.items = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ResponseModel.TradeList.RESULTLISTBean.TradeListBean record = items.get(position);
        if (record != null) {
            // Switches on the record's own type, which also chose the holder class; type 3 rows
            // get no binding.
            switch (getItemViewType(position)) {
                // Header row: count and sum go through String.valueOf and carry no currency sign,
                // unlike the amount on transaction rows.
                case 0: // 表头
                    ((TitleItemViewHolder) holder).monthText.setText(monthLabel);
                    ((TitleItemViewHolder) holder).countText.setText(String.valueOf(record.getSumCount()));
                    ((TitleItemViewHolder) holder).totalText.setText(String.valueOf(record.getSumAmount()));
                    // 筛选点击
                    ((TitleItemViewHolder) holder).filterIcon.setOnClickListener(v -> {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }
                    });
                    break;
                case 1:
                    // An empty or null code shows empty text; tradeTypeName only gets non-empty
                    // codes, because a switch on a null string throws NullPointerException.
                    String tradeType = record.getTradeType();
                    if (!TextUtils.isEmpty(tradeType)) {
                        ((ContentItemViewHolder) holder).tradeType.setText(tradeTypeName(tradeType));
                    } else {
                        ((ContentItemViewHolder) holder).tradeType.setText("");
                    }
                    // An empty date clears the text so a reused row does not keep an old time;
                    // otherwise the compact date-time string is parsed and reformatted with
                    // DATETIME_PATTERN.
                    if (!TextUtils.isEmpty(record.getTradeDate())) {
                        ((ContentItemViewHolder) holder).time.setText(DateUtils.formatDate(DateUtils.parseDate(record.getTradeDate(), DateUtils.COMPACT_DATETIME_PATTERN), DateUtils.DATETIME_PATTERN));
                    } else {
                        ((ContentItemViewHolder) holder).time.setText("");
                    }
                    ((ContentItemViewHolder) holder).amount.setText(record.getTradeAmount() + "元");
                    // 点击事件
                    if (itemClickListener != null) {
                        // Attached only when a listener exists at bind time; the listener is
                        // checked again at click time.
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
        // Maps content types to layouts: 0 header, 1 transaction, 3 load-more row.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.layout_recyclerview_tradelist_titleitem, parent, false);
                holder = new TitleItemViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.layout_recyclerview_tradelist_contentitem, parent, false);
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
        // Every record, header rows included, counts as one row; the list must not be null.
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
     * Translates a trade-type code into its display name. Matching is case-sensitive: lowercase
     * "w", "z" and "yl" are scan payments, uppercase "W", "Z" and "YL" are collection payments,
     * "MZ" and "MF" are two consumption variants, and "U", "T" and "H" all give plain consumption.
     * Any other code returns an empty string.
     */
    public static String tradeTypeName(String oType) {
        String name = "";
        switch (oType) {
            case "w":
                name = "微信-扫一扫";
                break;
            case "z":
                name = "支付宝-扫一扫";
                break;
            case "yl":
                name = "银联二维码-扫一扫";
                break;
            case "W":
                name = "微信-收款";
                break;
            case "Z":
                name = "支付宝-收款";
                break;
            case "YL":
                name = "银联二维码-收款";
                break;
            case "MZ":
                name = "消费（优选）";
                break;
            case "MF":
                name = "消费（特惠）";
                break;
            case "U":
                name = "消费";
                break;
            case "T":
                name = "消费";
                break;
            case "H":
                name = "消费";
                break;
        }
        return name;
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

    /**
     * Caches the transaction row's type, settlement-type, time and amount views once per created
     * row.
     */
    public static class ContentItemViewHolder extends RecyclerView.ViewHolder {
        TextView tradeType;
        TextView settleType;
        TextView time;
        TextView amount;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            tradeType = itemView.findViewById(R.id.tv_trade_type);
            settleType = itemView.findViewById(R.id.tv_settle_type);
            time = itemView.findViewById(R.id.tv_trade_time);
            amount = itemView.findViewById(R.id.tv_trade_amount);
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
