/*
 * The payload classes are inner (non-static) classes, so an instance needs an enclosing
 * MultiRequest. body and body.compare are created up front, and only their String fields start
 * null.
 */
package com.lorritor.model;

public class MultiRequest extends BaseRequest {
    public MultiItem body = new MultiItem();


    public class MultiInfo {
        public String source;
        public String sourceType;
        public String imgType;
    }

    public class MultiItem {
        public String type;
        public String name;
        public String idNo;
        public MultiInfo compare = new MultiInfo();
    }
}
