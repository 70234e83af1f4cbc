package com.landicorp.android.mpos.customer;

import android.content.Context;

import com.landicorp.mpos.readerBase.BasicReader;

/**
 * Stand-in for the Landi SDK's reader of this customer's M35 firmware (not in the tree).
 */
public class LandiJKCustomer extends BasicReader {
    public LandiJKCustomer(Context context) {
        super(context);
    }
}
