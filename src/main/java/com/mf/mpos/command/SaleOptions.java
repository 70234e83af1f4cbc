/*
 * Empty options type taken by startSale, carrying no settings.
 */
package com.mf.mpos.command;

class SaleOptions {
}
