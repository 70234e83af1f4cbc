package com.cylalix.device.api;

/**
 * Represents a minimal card information container
 * Contains the card number and its expiry date
 *
 */
public interface CardInfoProvider extends DeviceApi{

    /**
     * Get the card number
     * @return card number
     */
    String getCardNumber();

    /**
     * Get the expiry date of the card
     * @return expiry date
     */
    String getExpiry();
}
