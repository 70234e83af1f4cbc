package com.dorvovan.oaf.api.pinpad;

public enum OnLoadKeyResultEnum {SUCCESS, PARAMETER_ERROR, ALGORITHM_NOTSUPPORT, KEY_NOT_EXIST, OTHER_ERROR}
