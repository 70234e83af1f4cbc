/*
 * Shows PhoneModel price options, each with a price and a real price. Each row is coloured and
 * given a background by whether the option exists, and shows a select image when the option is
 * selected. Availability and selection live in the models, so the caller changes those flags and
 * refreshes the adapter to restyle rows. Rows are reused through a PhonePriceViewHolder stored as
 * the view tag.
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
import com.jalberen.jft.model.PhoneModel;

import java.util.List;

public class PhonePriceAdapter extends BaseAdapter {

    public static class PhonePriceViewHolder {
        private RelativeLayout layout;
        private TextView priceText;
        private TextView realPriceText;
        private ImageView selectImage;
    }

    private Context context;
    private List<PhoneModel> phones;

    /**
     * Scratch fields overwritten on every getView; they hold only the most recently bound row's
     * values.
     */
    private String price;
    private String realPrice;
    private boolean exist;

    public PhonePriceAdapter(Context context,List<PhoneModel> phones) {
        this.context = context;
        this.phones = phones;
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and every id is 0, so callers must look options up by position in
        // their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        PhonePriceViewHolder holder;
        if (convertView == null) {

            holder = new PhonePriceViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_phone_price, null);

            holder.layout = view.findViewById(R.id.layout_phone);
            holder.priceText = view.findViewById(R.id.text_price);
            holder.realPriceText = view.findViewById(R.id.text_real_price);
            holder.selectImage = view.findViewById(R.id.image_select);

            view.setTag(holder);

        } else {
            holder = (PhonePriceViewHolder) convertView.getTag();
            view = convertView;
        }

        PhoneModel model = phones.get(position);

        price = model.getmPrice();
        realPrice = model.getmRealPrice();
        exist = model.isExist();

        holder.priceText.setText(price);
        holder.realPriceText.setText(realPrice);

        // Both branches set both text colours and the background, so a recycled row never keeps
        // the previous option's styling.
        if (model.isExist()) {
            holder.priceText.setTextColor(context.getResources().getColor(R.color.price_yes));
            holder.realPriceText.setTextColor(context.getResources().getColor(R.color.price_yes));
            holder.layout.setBackgroundResource(R.drawable.button_phone_price);
        } else {
            holder.priceText.setTextColor(context.getResources().getColor(R.color.price_not));
            holder.realPriceText.setTextColor(context.getResources().getColor(R.color.price_not));
            holder.layout.setBackgroundResource(R.drawable.button_phone_price_not);
        }

        // Visibility is set either way for the same reason: a reused row that showed the select
        // image hides it again when this option is not selected.
        if (model.isSelect()) {
            holder.selectImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }

        return view;
    }
}
