/*
 * Result type carrying only the inherited result code, with no payload.
 */
package com.mf.mpos.g.response;

public class Ack extends ResultBase {

}
