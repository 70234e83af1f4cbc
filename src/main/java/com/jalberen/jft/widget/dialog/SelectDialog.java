/*
 * A list picker that shows strings with a cancel button and an optional title, using the theme
 * passed as resId. The constructors only store the Activity, listeners, items and title. onCreate
 * inflates the layout, stretches the window to full width, applies the animation style and calls
 * bindViews, which builds the SelectAdapter over the items. Picking an item calls the item
 * listener and then dismisses. The cancel button calls the optional button listener and then
 * dismisses. setColors must be called before rows are drawn for its colors to apply.
 */
package com.jalberen.jft.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalberen.jft.R;

import java.util.List;

public class SelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity activity;
    private ItemSelectListener itemListener;
    private ButtonClickListener buttonListener;
    /**
     * Held by reference and read by the adapter. It must not be null, since getCount calls size()
     * on it.
     */
    private List<String> items;

    private Button cancelButton;
    /**
     * Stays false until setColors runs. While false, the adapter overwrites topColor and
     * bottomColor with the blue resource on every getView.
     */
    private boolean colorsSet = false;
    private int topColor;
    private int bottomColor;

    private String title;
    private TextView titleView;

    public SelectDialog(Activity context, int resId, ItemSelectListener itemSelectListener, List<String> stringList) {
        super(context, resId);
        itemListener = itemSelectListener;
        activity = context;
        items = stringList;
        setCanceledOnTouchOutside(true);
    }

    public SelectDialog(Activity context, int resId, ItemSelectListener itemSelectListener,List<String>stringList,String title) {
        super(context, resId);
        itemListener = itemSelectListener;
        activity = context;
        items = stringList;
        this.title = title;
        setCanceledOnTouchOutside(true);
    }


    /**
     * This constructor alone disables closing on an outside touch; the other three enable it.
     */
    public SelectDialog(Activity context, int resId, ItemSelectListener itemSelectListener, ButtonClickListener buttonClickListener, List<String> stringList) {
        super(context, resId);
        itemListener = itemSelectListener;
        buttonListener = buttonClickListener;
        activity = context;
        items = stringList;
        setCanceledOnTouchOutside(false);
    }
    public SelectDialog(Activity context, int resId, ItemSelectListener itemSelectListener, ButtonClickListener buttonClickListener, List<String> stringList,String title) {
        super(context, resId);
        itemListener = itemSelectListener;
        buttonListener = buttonClickListener;
        activity = context;
        items = stringList;
        this.title = title;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutInflater().inflate(R.layout.layout_dialog_select, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_select_menu_animstyle);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.x = 0;
        params.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;// 设置宽
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;// 设置高
        onWindowAttributesChanged(params);
        bindViews();
    }

    private void bindViews() {
        SelectAdapter adapter = new SelectAdapter(items);
        ListView listView = findViewById(R.id.dialog_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        cancelButton = findViewById(R.id.mBtn_Cancel);
        titleView = findViewById(R.id.mTv_Title);

        // The button listener runs before dismiss. With a null listener, the button just closes
        // the dialog.
        cancelButton.setOnClickListener(v -> {
            if (buttonListener != null) {
                buttonListener.onButtonClick(v);
            }
            dismiss();
        });
        
        // A null or empty title hides the title view, so it takes no space, instead of showing a
        // blank line.
        if (!TextUtils.isEmpty(title)&&titleView!=null){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else {
            titleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * The selection is reported first, then the dialog closes. The position passed on is also the
     * item id, since getItemId returns the position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemListener.onItemSelected(parent, view, position, id);
        dismiss();
    }

    /**
     * Affects only rows drawn after this call; rows already on screen keep their colors until they
     * are rebound.
     */
    public void setColors(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
        colorsSet = true;
    }

    private class SelectAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> items;
        /**
         * One holder is reused across getView calls. It is reassigned from the row's tag each
         * time, so it carries no state between rows.
         */
        private ItemHolder holder;

        public SelectAdapter(List<String> items) {
            this.items = items;
            inflater = activity.getLayoutInflater();
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // New rows are inflated and tagged with a holder. Recycled rows reuse the holder
            // stored in their tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = inflater.inflate(R.layout.layout_dialog_select_item, null);
                holder.label = convertView.findViewById(R.id.dialog_item_bt);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.label.setText(items.get(position));

            if (!colorsSet) {
                topColor = activity.getResources().getColor(R.color.blue);
                bottomColor = activity.getResources().getColor(R.color.blue);
            }

            // Backgrounds are chosen by position. A single item gets dialog_select_item_bg. With
            // three items, row 0 gets the top drawable, row 1 the center one and row 2 the bottom
            // one. topColor colors the first or only row, and bottomColor every other row.
            if (1 == items.size()) {
                holder.label.setTextColor(topColor);
                holder.label.setBackgroundResource(R.drawable.dialog_select_item_bg);
            } else if (position == 0) {
                holder.label.setTextColor(topColor);
                holder.label.setBackgroundResource(R.drawable.dialog_select_item_bg_top);
            } else if (position == items.size() - 1) {
                holder.label.setTextColor(bottomColor);
                holder.label.setBackgroundResource(R.drawable.dialog_select_item_bg_buttom);
            } else {
                holder.label.setTextColor(bottomColor);
                holder.label.setBackgroundResource(R.drawable.dialog_select_item_bg_center);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's TextView in the row's tag.
     */
    public static class ItemHolder {
        public TextView label;
    }

    public interface ButtonClickListener {
        void onButtonClick(View v);
    }

    public interface ItemSelectListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }
}
