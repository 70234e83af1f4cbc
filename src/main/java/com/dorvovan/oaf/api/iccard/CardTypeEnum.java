package com.dorvovan.oaf.api.iccard;

public enum CardTypeEnum {SAM, CARD_4428, CARD_4442, PSAM}
