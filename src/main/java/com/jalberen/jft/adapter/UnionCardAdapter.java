/*
 * Backs a selection list of SettleBankCard entries. getView inflates one layout per row and
 * returns it without binding any card data. getItem reaches a card through getCardAt, which wraps
 * the position around the card list and returns null when there is no list.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ResponseModel;

import java.util.List;

/**
 * description: 选择银联卡的adapter
 */
public class UnionCardAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        // The row count is fixed at ten and does not follow the size of the card list.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return getCardAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class UnionCardViewHolder {

    }

    private Context context;
    private List<ResponseModel.SettleBankCard> cards ;
    private View.OnClickListener clickListener;
    
    public UnionCardAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
        this.clickListener=listener;
        inflater = LayoutInflater.from(context);
    }

    public ResponseModel.SettleBankCard getCardAt(int position) {
        if (cards==null){
            // With no card list, every position gives a null item.
            return null;
        }
        // Wraps with modulo; with 3 cards, position 7 maps to index 1. A non-null list must not be
        // empty, because the modulo divides by its size.
        return cards.get(position % cards.size());
    }
    private StringBuilder builder;

    /**
     * Kept as a field, so it always refers to the last row handed out, not to any particular row.
     */
    private UnionCardViewHolder holder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params.
            convertView = inflater.inflate(R.layout.item_union_select_card, parent, false);
            holder = new UnionCardViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (UnionCardViewHolder) convertView.getTag();
        }
        return convertView;
    }
}
