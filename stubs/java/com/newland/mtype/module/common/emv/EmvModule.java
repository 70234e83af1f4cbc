package com.newland.mtype.module.common.emv;

import android.content.Context;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the chip card module.
 */
public interface EmvModule {
    void initEmvModule(Context context);

    void setOnlinePinConfig(Object config);

    EmvTransController getEmvTransController(EmvControllerListener listener);
}
