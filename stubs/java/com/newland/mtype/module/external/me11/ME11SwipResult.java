package com.newland.mtype.module.external.me11;

/**
 * Stand-in for the NewLand ME30/ME32 reader SDK (com.newland.*, not in the tree): an ME11 swipe.
 */
public interface ME11SwipResult {
}
