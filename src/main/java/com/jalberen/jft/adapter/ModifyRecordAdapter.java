/*
 * Lists ResponseModel.Record entries, each row showing the change type, the update time and two
 * mobile numbers. The record list is never null: setRecords, which the constructor also uses,
 * replaces a null argument with an empty list and then notifies the view to redraw. Rows are
 * reused through a ModifyRecordViewHolder stored as the view tag.
 */
package com.jalberen.jft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalberen.jft.R;
import com.jalberen.jft.model.ResponseModel;

import java.util.ArrayList;

public class ModifyRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ResponseModel.Record> records;

    public ModifyRecordAdapter(Context context, ArrayList<ResponseModel.Record> records) {
        inflater = LayoutInflater.from(context);
        // Going through setRecords keeps the null-to-empty rule in one place for both the
        // constructor and later updates.
        setRecords(records);
    }

    public void setRecords(ArrayList<ResponseModel.Record> records) {
        if (records == null) {
            this.records = new ArrayList<ResponseModel.Record>();
        } else {
            this.records = records;
        }
        // Notifies after every swap, so callers of setRecords need not refresh the list
        // themselves.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModifyRecordViewHolder holder = null;

        // A reused row already holds its holder in the tag. Only a new row is inflated and has its
        // four text views looked up.
        if (convertView != null) {
            holder = (ModifyRecordViewHolder)convertView.getTag();
        } else {
            holder = new ModifyRecordViewHolder();
            convertView = inflater.inflate(R.layout.listitem_modify_record, null);
            holder.typeView = convertView.findViewById(R.id.tv_modify_record_type);
            holder.timeView = convertView.findViewById(R.id.tv_modify_record_time);
            holder.newMobileView = convertView.findViewById(R.id.tv_modify_record_new);
            holder.oldMobileView = convertView.findViewById(R.id.tv_modify_record_old);

            convertView.setTag(holder);
        }

        ResponseModel.Record record = records.get(position);
        holder.typeView.setText(record.getChangeType());
        holder.timeView.setText(record.getUpdateTime());
        // getChangeMobile fills the "new" view and getMobile fills the "old" one.
        holder.newMobileView.setText(record.getChangeMobile());
        holder.oldMobileView.setText(record.getMobile());

        return convertView;
    }

    private class ModifyRecordViewHolder {
        public TextView typeView;
        public TextView timeView;
        public TextView newMobileView;
        public TextView oldMobileView;
    }
}
