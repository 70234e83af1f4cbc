package com.cylalix.audio.agent.model;

import java.io.Serializable;

/**
 * The audio settings of one reader model (pn) on one phone (manufacturer, model), flag1 to flag14
 * in the order of the driver's settings bean, and the classes that drive it: the driver, its
 * config class and its settings bean. A custom driver is the fallback tried for unknown readers.
 */
public class AudioConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    public String pn, manufacturer, model;
    public String flag1, flag2, flag3, flag4, flag5, flag6, flag7, flag8, flag9, flag10, flag11, flag12, flag13, flag14;
    private int timeout;
    private boolean customDriver;
    private String driverClassName, configClassName, mobileClassName;

    public String getPn() { return pn; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public boolean isCustomDriver() { return customDriver; }
    public void setCustomDriver(boolean customDriver) { this.customDriver = customDriver; }
    public void setDriverClassName(String name) { driverClassName = name; }
    public String getSdkClassName() { return driverClassName; }
    public void setConfigClassName(String name) { configClassName = name; }
    public String getConfigClassName() { return configClassName; }
    public void setMobileClassName(String name) { mobileClassName = name; }
    public String getInstanceClassName() { return mobileClassName; }

    /** pn, manufacturer, model and the flags, in the bean's order. */
    public String[] values() {
        return new String[]{pn, manufacturer, model, flag1, flag2, flag3, flag4, flag5, flag6, flag7,
                flag8, flag9, flag10, flag11, flag12, flag13, flag14};
    }

    @Override
    public String toString() {
        return pn + " " + manufacturer + " " + model + " timeout " + timeout + " driver " + driverClassName;
    }
}
