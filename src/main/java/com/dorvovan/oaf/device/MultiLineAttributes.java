package com.dorvovan.oaf.device;

import com.dorvovan.oaf.api.display.DisPlayContentList;
import com.dorvovan.oaf.api.display.DisplayContentEntity;

import java.util.List;

/**
 * Lines to show on the reader's screen, for the older API: the same content as the SDK's
 * DisPlayContentList.
 */
public class MultiLineAttributes extends DisPlayContentList {
    public MultiLineAttributes(int keepTime, List<DisplayContentEntity> lines) {
        super(keepTime, lines);
    }
}
