/*
 * Lists settings entries, each an icon and text from an ItemModel, reusing rows through a
 * SettingItemViewHolder tag. Both getItem and getView look items up through getItemAt, which wraps
 * the position around the list size. A null list gives zero rows.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ItemModel;

import java.util.List;

public class SettingItemAdapter extends BaseAdapter {

    LayoutInflater inflater = null;

    public static class SettingItemViewHolder {
        private RelativeLayout layout;
        private ImageView icon;
        private TextView text;
    }

    private Context context;
    private List<ItemModel> items;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SettingItemAdapter(Context context, List<ItemModel> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Wraps with modulo; with 5 items, position 7 maps to index 2. For positions below getCount
     * the wrap changes nothing. A non-null list must not be empty, because the modulo divides by
     * its size.
     */
    public ItemModel getItemAt(int position) {
        return items == null ? null : items.get(position % items.size());
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        SettingItemViewHolder holder;
        if (convertView == null) {

            holder = new SettingItemViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_setting, null);

            holder.layout = view.findViewById(R.id.layout_item_set);
            holder.icon = view.findViewById(R.id.set_item_img);
            holder.text = view.findViewById(R.id.set_item_text);

            view.setTag(holder);

        } else {
            holder = (SettingItemViewHolder) convertView.getTag();
            view = convertView;
        }

        // Used without a null check. getView is only asked for positions below getCount, and
        // getCount is 0 when items is null.
        ItemModel model = getItemAt(position);

        holder.icon.setImageResource(model.getmImage());
        holder.text.setText(model.getmText());

        return view;
    }
}
