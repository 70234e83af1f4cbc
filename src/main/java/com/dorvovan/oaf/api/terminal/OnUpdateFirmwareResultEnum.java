package com.dorvovan.oaf.api.terminal;

public enum OnUpdateFirmwareResultEnum {SUCCESS, UPDATE_FAIL}
