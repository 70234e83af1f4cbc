package com.cylalix.device.api;

/**
 * Checks whether a given object is accepted
 *
 * @param candidateObject The object to check, can be of any type
 * @return true if the object is accepted, false otherwise
 */
public interface ObjectAcceptor extends DeviceApi{
     /**
      * The argument may be of any type, so implementations must check its runtime type.
      */
     boolean acceptObject(Object candidateObject);
}
