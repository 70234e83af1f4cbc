/*
 * Feeds a keypad grid with one cell per NameCodePair, showing each pair's code as the key label.
 * Cell size comes from the static viewWidth and viewHeight on PaymentActivity, divided into three
 * columns and four rows. Those values must be set before the grid first builds its cells.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.activity.PaymentActivity;
import com.jalberen.jft.model.NameCodePair;

import java.util.List;

public class GridKeyboardAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<NameCodePair> items;

    public GridKeyboardAdapter(Context context, List<NameCodePair> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getView is never asked for a position in that case.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are unique only within the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridKeyboardViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_keyboard_item, parent, false);

            holder = new GridKeyboardViewHolder();
            holder.container = convertView.findViewById(R.id.grid_view);
            // The size is worked out once per inflated cell and cached in the holder. For example,
            // viewWidth 900 and viewHeight 800 give 300 by 200 cells. A recycled cell keeps the
            // size taken when it was inflated.
            holder.itemWidth = PaymentActivity.viewWidth / 3;//grid_keyboard 3 item
            holder.itemHeight = PaymentActivity.viewHeight / 4;
            holder.titleView = convertView.findViewById(R.id.griditem_title);

            convertView.setTag(holder);
        } else {
            holder = (GridKeyboardViewHolder) convertView.getTag();
        }

        NameCodePair model = items.get(position);
        if (model != null) {
            holder.titleView.setText(items.get(position).getCode());
            // Params are reapplied on every bind, so the container always gets the cached cell
            // size even if it was changed elsewhere.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.itemWidth, holder.itemHeight);
            holder.container.setLayoutParams(params);
        }

        return convertView;
    }

    private class GridKeyboardViewHolder {
        public LinearLayout container;
        public TextView titleView;
        public int itemWidth;
        public int itemHeight;
    }
}
