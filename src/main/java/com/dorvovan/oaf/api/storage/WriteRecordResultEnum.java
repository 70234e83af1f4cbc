package com.dorvovan.oaf.api.storage;

public enum WriteRecordResultEnum {SUCCESS, SPACE_NOT_ENOUGH, RECORD_OUTOF_LENGTH, OTHER_ERROR}
