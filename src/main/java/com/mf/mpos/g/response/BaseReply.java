/*
 * Reply type that adds nothing to ResultBase beyond its inherited state.
 */
package com.mf.mpos.g.response;

public class BaseReply extends ResultBase {

}
