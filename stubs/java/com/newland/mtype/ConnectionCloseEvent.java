package com.newland.mtype;

import com.newland.mtype.event.DeviceEvent;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): the link closing.
 */
public interface ConnectionCloseEvent extends DeviceEvent {
}
