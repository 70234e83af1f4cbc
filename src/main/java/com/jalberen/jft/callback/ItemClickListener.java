/*
 * Click callback that receives the clicked View and its position index.
 */
package com.jalberen.jft.callback;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
