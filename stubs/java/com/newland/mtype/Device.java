package com.newland.mtype;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): a connected reader.
 */
public interface Device {
    DeviceInfo getDeviceInfo();

    Object getStandardModule(ModuleType type);
}
