package com.dorvovan.oaf.api.pinpad;

public enum MacTypeEnum {CBC, X919, ECB, MAC9606, DISPERSED_BY_MASTERKEY, DISPERSED_BY_MACKEY}
