/*
 * Base of most response types; callers check resultCode against ErrorCode.NOERROR before reading
 * fields.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.ErrorCode;

public class ResultBase {
    public ErrorCode resultCode;
}
