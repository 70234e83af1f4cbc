/*
 * Carries OCR parameters under the field name parameters. mode and side are ints that start at 0,
 * and the bank card, portrait and vehicle images each have their own String field.
 */
package com.lorritor.model;

public class OcrRequest extends BaseRequest {
    public OcrInfo parameters = new OcrInfo();


    public static class OcrInfo {
        public String image;
        public String type;
        public String name;
        public String number;
        public int mode;
        public int side;
        public String bankCardImage;
        public String portraitImage;
        public String vehicleImage;
    }
}
