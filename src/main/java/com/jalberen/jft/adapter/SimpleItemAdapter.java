/*
 * Lists NameCodePair entries by name, reusing rows through a SimpleItemViewHolder tag. When the
 * list holds exactly 18 entries, each row also shows an icon that Glide loads from a remote image
 * named after the pair's code.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalberen.jft.R;
import com.jalberen.jft.model.NameCodePair;

import java.util.List;

public class SimpleItemAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private List<NameCodePair> items;

    public SimpleItemAdapter(Context context, List<NameCodePair> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, which keeps getView from reading items unchecked.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SimpleItemViewHolder holder = null;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params.
            convertView = inflater.inflate(R.layout.simple_item, parent, false);

            holder = new SimpleItemViewHolder();
            holder.icon = convertView.findViewById(R.id.icon);
            holder.nameText = convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (SimpleItemViewHolder) convertView.getTag();
        }
        // Only a list of exactly 18 entries turns icons on. With any other size the icon keeps
        // whatever visibility the layout or an earlier bind left.
        if (items.size()==18){
            holder.icon.setVisibility(View.VISIBLE);
            // Glide loads the image asynchronously into the icon. The file name is the pair's code
            // plus ".png", so each code needs a matching image.
            Glide.with(context).load("https://app.example//card/"+items.get(position).getCode()+".png").into(holder.icon);
        }

        holder.nameText.setText(items.get(position).getName());

        return convertView;
    }

    private class SimpleItemViewHolder {
        public ImageView icon;
        public TextView nameText;
    }
}
