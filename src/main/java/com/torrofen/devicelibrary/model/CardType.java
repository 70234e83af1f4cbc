package com.torrofen.devicelibrary.model;

public enum  CardType {
    /**
     * Serialized by name inside CardInfo2; renaming constants breaks stored objects.
     */
    NFC, ICCard, MagneticCard;
}
