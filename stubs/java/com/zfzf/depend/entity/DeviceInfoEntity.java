package com.zfzf.depend.entity;

/**
 * Stand-in for the zfzf SDK's reader information (com.zfzf.depend, not in the tree).
 */
public class DeviceInfoEntity {
    private final String ksn;

    public DeviceInfoEntity(String ksn) {
        this.ksn = ksn;
    }

    public String getKsn() { return ksn; }
}
