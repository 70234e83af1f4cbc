package com.dorvovan.oaf.api.iccard;

public enum PowerOnFailEnum {PARAMETER_ERROR, CARD_TYPE_ERROR, OTHER_ERROR}
