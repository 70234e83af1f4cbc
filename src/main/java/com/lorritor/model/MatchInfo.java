/*
 * Holds the screen size and five display density values in a plain object. It does not extend the
 * request or response bases and reads nothing from AuthBuilder.
 */
package com.lorritor.model;

public class MatchInfo {
    /**
     * The screen sizes are ints and the density values are floats. appDensityDpi is also a float,
     * so a whole-number dpi such as 480 is kept as 480.0.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Each field starts at zero until its setter runs, so a zero here means the value was never
     * set, not a measured value.
     */
    private float appDensity;
    private float appDensityDpi;
    private float appScaledDensity;
    private float appXdpi;


    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public float getAppDensity() {
        return appDensity;
    }

    public void setAppDensity(float appDensity) {
        this.appDensity = appDensity;
    }

    public float getAppDensityDpi() {
        return appDensityDpi;
    }

    public void setAppDensityDpi(float appDensityDpi) {
        this.appDensityDpi = appDensityDpi;
    }

    public float getAppScaledDensity() {
        return appScaledDensity;
    }

    public void setAppScaledDensity(float appScaledDensity) {
        this.appScaledDensity = appScaledDensity;
    }

    public float getAppXdpi() {
        return appXdpi;
    }

    public void setAppXdpi(float appXdpi) {
        this.appXdpi = appXdpi;
    }

    /**
     * Prints all six fields in declaration order for logging. Float fields show a decimal point,
     * for example appDensity=3.0.
     */
    @Override
    public String toString() {
        return "MatchInfo{" +
                "screenWidth=" + screenWidth +
                ", screenHeight=" + screenHeight +
                ", appDensity=" + appDensity +
                ", appDensityDpi=" + appDensityDpi +
                ", appScaledDensity=" + appScaledDensity +
                ", appXdpi=" + appXdpi +
                '}';
    }
}
