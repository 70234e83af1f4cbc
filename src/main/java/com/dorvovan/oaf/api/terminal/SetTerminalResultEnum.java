package com.dorvovan.oaf.api.terminal;

public enum SetTerminalResultEnum {SUCCESS, PARAMETER_ERROR, FAIL, OTHER_ERROR}
