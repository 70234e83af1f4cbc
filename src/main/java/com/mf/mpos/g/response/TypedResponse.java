/*
 * Response carrying a CardReadResult value beside the inherited ResultBase fields.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.CardReadResult;

public class TypedResponse extends ResultBase {

	public CardReadResult resultType;
}
