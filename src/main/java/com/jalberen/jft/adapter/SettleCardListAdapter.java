/*
 * Binds settlement bank cards to RecyclerView rows showing the bank icon, account name, bank name
 * and masked card number. A card whose default flag is "01" is shown as the default with no
 * actions; any other card offers a "set as default" label and a delete label. Both labels report
 * clicks to the one ItemClickListener with the tapped view and the row position, so the listener
 * tells the two actions apart by the view it receives.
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
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.BannerImageLoader;
import com.jalberen.jft.utils.CommonUtils;

import java.util.List;

/**
 * 到账卡列表
 */
public class SettleCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<ResponseModel.SettleBankCard> cards;
    private LayoutInflater inflater;

    private ItemClickListener itemClickListener;

    private CardActionListener cardActionListener;

    public SettleCardListAdapter(Context context, List<ResponseModel.SettleBankCard> records) {
        this.context = context;
        this.cards = records;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only builds ContentItemViewHolder, so every cast below matches.
        ResponseModel.SettleBankCard card = cards.get(position);
        if (card != null) {
            // Loads the bank logo from the card's photo value, passing icon_draw_money as the
            // fallback drawable.
            BannerImageLoader.loadImage(context, card.getBANKPHOTO(), ((ContentItemViewHolder) holder).bankIcon, R.drawable.icon_draw_money);
            ((ContentItemViewHolder) holder).accountNameText.setText(card.getACCOUNTNAME());
            ((ContentItemViewHolder) holder).bankNameText.setText(card.getBANKNAME());
            ((ContentItemViewHolder) holder).cardNoText.setText(CommonUtils.maskBankCard(card.getACCOUNTNO()));
            // Each branch sets text, colour, background, delete visibility and click listener,
            // because holders are reused: a row first bound to a non-default card and later to the
            // default one would otherwise keep its red border, delete label and click handler.
            if ("01".equals(card.getDefaultFlg())) {
                ((ContentItemViewHolder) holder).statusText.setText("默认");
                ((ContentItemViewHolder) holder).statusText.setTextColor(context.getResources().getColor(R.color.blue));
                ((ContentItemViewHolder) holder).statusText.setBackgroundResource(0);
                ((ContentItemViewHolder) holder).deleteText.setVisibility(View.GONE);
                ((ContentItemViewHolder) holder).statusText.setOnClickListener(null);
            } else {
                ((ContentItemViewHolder) holder).statusText.setText("设为默认");
                ((ContentItemViewHolder) holder).statusText.setTextColor(context.getResources().getColor(R.color.red));
                ((ContentItemViewHolder) holder).statusText.setBackgroundResource(R.drawable.radius_boder_line_red);
                // 根据状态，设置成默认 或者 删除的点击事件
                ((ContentItemViewHolder) holder).statusText.setOnClickListener(view -> {
                    // The listener is read at click time, so one set after binding still gets the
                    // click; position is the one captured when the row was bound.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                });
                ((ContentItemViewHolder) holder).deleteText.setVisibility(View.VISIBLE);
                ((ContentItemViewHolder) holder).deleteText.setOnClickListener(view -> {
                    // Same listener as the status label; the caller separates delete from
                    // set-default by the view passed in.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, so the layout parameters from XML apply
        // while RecyclerView adds the view itself.
        View view = inflater.inflate(R.layout.layout_recyclerview_settlebankcard_contentitem, parent, false);
        return new ContentItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Uses the constructor's list directly, which must not be null.
        return cards.size();
    }

    /**
     * 默认或删除点击事件
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setCardActionListener(CardActionListener cardActionListener) {
        this.cardActionListener = cardActionListener;
    }

    /**
     * Looks up the six child views once per created row.
     */
    public static class ContentItemViewHolder extends RecyclerView.ViewHolder {
        ImageView bankIcon;
        TextView accountNameText;
        TextView bankNameText;
        TextView cardNoText;
        TextView statusText;
        TextView deleteText;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            bankIcon = itemView.findViewById(R.id.img_bank_icon);
            accountNameText = itemView.findViewById(R.id.tv_account_name);
            bankNameText = itemView.findViewById(R.id.tv_bankname);
            cardNoText = itemView.findViewById(R.id.tv_bankcard_no);
            statusText = itemView.findViewById(R.id.tv_bankcard_status);
            deleteText = itemView.findViewById(R.id.tv_bankcard_delete);

        }
    }

}
