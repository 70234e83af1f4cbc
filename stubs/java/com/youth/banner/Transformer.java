/*
 * Stand-in for com.youth.banner's page transition names (the Banner library is not served by
 * Maven Central); the stand-in banner switches pages without an animation.
 */
package com.youth.banner;

public class Transformer {
    public static final int Default = 0;
}
