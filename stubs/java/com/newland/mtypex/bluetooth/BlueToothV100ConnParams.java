package com.newland.mtypex.bluetooth;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the Bluetooth address to link to.
 */
public class BlueToothV100ConnParams {
    private final String address;

    public BlueToothV100ConnParams(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
