package com.dorvovan.libpboc.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EMV kernel's application-choice prompt (com.dorvovan.libpboc, not in the tree).
 */
public class AppInfo {
    private final List<String> appNameList = new ArrayList<>();
    private boolean firstSelect = true;

    public List<String> getAppNameList() { return appNameList; }

    public boolean isFirstSelect() { return firstSelect; }
}
