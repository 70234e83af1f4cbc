package com.mf.mpos.message;

import com.mf.mpos.card.ProtocolConstants.ErrorCode;

/**
 * Stand-in for the MF mpos SDK's reply reader (com.mf.mpos.message, not in the tree): the reads
 * that the response classes make. The SDK hands one in; no reader is reachable here, so no
 * reply is read.
 */
public interface ApduMessage {
    ErrorCode getErrorCode();

    byte[] getData();

    int readInt();

    byte[] readBytes();
}
