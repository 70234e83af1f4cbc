/*
 * Class with no fields and, unlike the other responses here, no result code.
 */
package com.mf.mpos.g.response;

public class EmptyData {
}
