/*
 * Lists the two map providers, Gaode and Baidu, as choices.
 */
package com.jalberen.jft.model;

public enum MapType {
    /**
     * 高德地图
     */
    GAO_DE,
    /**
     * 百度地图
     */
    BAIDU
}
