package com.dorvovan.common;

/**
 * Stand-in for the XGD SDK's text checks (com.dorvovan.common, not in the tree).
 */
public class RegularUtils {
    /** The card number with all but its first six and last four digits hidden by '*'. */
    public static String getHidenCardNumber(String cardNumber) {
        if (cardNumber == null || cardNumber.length() <= 10) {
            return cardNumber;
        }
        StringBuilder sb = new StringBuilder(cardNumber.substring(0, 6));
        for (int i = 6; i < cardNumber.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(cardNumber.substring(cardNumber.length() - 4)).toString();
    }
}
