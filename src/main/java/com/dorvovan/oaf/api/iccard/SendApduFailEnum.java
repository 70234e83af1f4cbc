package com.dorvovan.oaf.api.iccard;

public enum SendApduFailEnum {PARAMETER_ERROR, RESPONSE_CANCEL, OTHER_ERROR}
