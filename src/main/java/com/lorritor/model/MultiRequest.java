package com.lorritor.model;

/**
 * MultiInfo and MultiItem are inner, non-static classes, so creating one needs an enclosing
 * MultiRequest instance.
 */
public class MultiRequest extends BaseRequest {
    public MultiItem item = new MultiItem();


    public class MultiInfo {
        public String image;
        public String type;
        public String name;
    }

    public class MultiItem {
        public String type;
        public String name;
        public MultiInfo info = new MultiInfo();
    }
}
