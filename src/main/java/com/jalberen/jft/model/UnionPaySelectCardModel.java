/*
 * Declares the UnionPay card-selection model type, which has no members.
 */
package com.jalberen.jft.model;

public class UnionPaySelectCardModel {
}
