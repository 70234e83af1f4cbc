/*
 * Carries ID card parameters in IdCardInfo next to the inherited settings. side and errorCount are
 * ints that start at 0, and IdCardInfo.requestId is separate from the settings requestId.
 */
package com.lorritor.model;

public class IdCardRequest extends BaseRequest {
    public IdCardInfo params = new IdCardInfo();


    public static class IdCardInfo {
        public String image;
        public String type;
        public String name;
        public int side;
        public String number;
        public int errorCount;
        public String cardBackText;
        public String cardBackSecondText;
        public String text;
        public String requestId;
    }
}
