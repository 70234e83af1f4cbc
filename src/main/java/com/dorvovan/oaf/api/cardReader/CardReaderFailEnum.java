package com.dorvovan.oaf.api.cardReader;

public enum CardReaderFailEnum {CANCEL_READ_CARD, OTHER_ERROR, READ_CARD_TIMEOUT, READ_CARD_ERROR}
