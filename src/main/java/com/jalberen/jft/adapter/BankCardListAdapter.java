/*
 * Shows verified bank cards, one row each with a masked card number, the holder's name and a
 * status text. The status comes from a marker in the data: when both the name and the ID number
 * are "0", the row shows the portrait verification status with a blank name. Two listeners can be
 * set through setters and are kept in fields.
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
import com.jalberen.jft.listener.CardActionListener;
import com.jalberen.jft.callback.ItemClickListener;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.utils.CommonUtils;

import java.util.List;

/**
 * 描述：已认证银行卡列表Adapter
 */

public class BankCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<ResponseModel.AuthBankCard.RESULTLISTBean> cards;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private CardActionListener cardActionListener;

    public BankCardListAdapter(Context context, List<ResponseModel.AuthBankCard.RESULTLISTBean> cards) {
        this.context = context;
        this.cards = cards;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The position is used directly as the list index; a null entry leaves the row unbound.
        ResponseModel.AuthBankCard.RESULTLISTBean card = cards.get(position);
        if(card!=null){
            ContentItemViewHolder viewHolder = (ContentItemViewHolder) holder;
            // Masking is done by CommonUtils; the raw number is passed only to that call.
            viewHolder.cardNoView.setText(CommonUtils.maskBankCard(card.getBankNum()));
            // The literal comes first, so a null name or ID number compares false instead of
            // throwing. For example, name "0" with ID number "123" takes the else branch and shows
            // "0" as the name.
            if("0".equals(card.getName())&&"0".equals(card.getIdCardNo())){
                //肖像认证通过
                viewHolder.accountNameView.setText("");
                viewHolder.cardStatusView.setText("肖像认证通过");
            }else{
                viewHolder.accountNameView.setText(card.getName());
                viewHolder.cardStatusView.setText("已认证");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = inflater.inflate(R.layout.layout_recyleview_authcard_item,parent,false);
        return new ContentItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    public void setCardActionListener(CardActionListener listener){
        cardActionListener = listener;
    }

    public static class ContentItemViewHolder extends RecyclerView.ViewHolder{
        /**
         * Binding writes only the account name, card number and status views.
         */
        TextView accountNameView,bankNameView,cardNoView,cardTypeView,cardStatusView;

        public ContentItemViewHolder(View itemView) {
            super(itemView);
            accountNameView = itemView.findViewById(R.id.tv_account_name);
            bankNameView = itemView.findViewById(R.id.tv_bankname);
            cardNoView = itemView.findViewById(R.id.tv_bankcard_no);
            cardTypeView = itemView.findViewById(R.id.tv_bankcard_type);
            cardStatusView = itemView.findViewById(R.id.tv_bankcard_status);
        }
    }
}
