/*
 * Package-private class with no members and no behaviour.
 */
package com.cylalix.e.device;

class HelperHolder {
}
