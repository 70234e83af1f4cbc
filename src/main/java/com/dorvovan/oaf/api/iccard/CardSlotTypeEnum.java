package com.dorvovan.oaf.api.iccard;

public enum CardSlotTypeEnum {PSAM1, PSAM2, PSAM3, RF}
