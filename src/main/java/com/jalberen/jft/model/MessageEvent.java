/*
 * Carries the view id of a clicked element as an int, which is 0 until set.
 */
package com.jalberen.jft.model;

//消息事件
public class MessageEvent {
    //事件中被点击对象的视图
    private int eventViewId;

    public int getEventViewId() {
        return eventViewId;
    }

    public void setEventViewId(int eventViewId) {
        this.eventViewId = eventViewId;
    }
}
