/*
 * Response with a TransResult state and a changed flag beside ResultBase.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.TransResult;

public class StateResponse extends ResultBase {

	public TransResult state;
	public boolean changed;
}
