/*
 * Supplies home-page grid cells, each an icon and a label taken from an ItemModel's drawable
 * resource id and text. getView inflates a cell once, keeps its views in a HomepageGridViewHolder
 * tag, and on reuse only rebinds the icon and label.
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

/**
 * 首页网格adapter
 *
 */
public class HomepageGridAdapter extends BaseAdapter {

    public static class HomepageGridViewHolder {
        private RelativeLayout layout;
        private ImageView newBadge;
        private ImageView icon;
        private TextView label;
    }

    private Context context;
    private List<ItemModel> items;

    /**
     * Scratch copies overwritten on every getView; they hold only the most recently bound item's
     * values.
     */
    private String text;
    private int image;

    public HomepageGridAdapter(Context context,List<ItemModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and every id is 0, so click handlers must look items up by position
        // in their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        HomepageGridViewHolder holder;
        if (convertView == null) {

            holder = new HomepageGridViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.homepage_gridview_item, null);

            holder.layout = view.findViewById(R.id.layout);
            holder.newBadge = view.findViewById(R.id.image_new);
            holder.icon = view.findViewById(R.id.image);
            holder.label = view.findViewById(R.id.text);

            view.setTag(holder);

        } else {
            // A reused cell already carries its holder, so only the data binding below runs again.
            holder = (HomepageGridViewHolder)convertView.getTag();
            view = convertView;
        }

        ItemModel model = items.get(position);

        // getmImage returns a resource id that setImageResource resolves; getmText is set on the
        // label unchanged.
        image = model.getmImage();
        text = model.getmText();

        holder.label.setText(text);
        holder.icon.setImageResource(image);
        return view;
    }
}
