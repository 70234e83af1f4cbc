/*
 * Carries the AuthResult of a card decision; BaseSwiper counts NOERROR with SUCC as verified.
 */
package com.mf.mpos.g.response;

import com.mf.mpos.card.ProtocolConstants.AuthResult;

public class Reply extends ResultBase {
    public AuthResult info;

}
