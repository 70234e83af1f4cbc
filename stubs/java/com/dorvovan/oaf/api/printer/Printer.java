package com.dorvovan.oaf.api.printer;

/**
 * Stand-in for the XGD SDK's printer interface (com.dorvovan.oaf.api, not in the tree); the SDK
 * implements it in com.dorvovan.oaf.api (PrinterImpl); each call answers with the printer's state.
 */
public interface Printer {
    int initPrinter();

    int setLetterSpacing(int leftSpacing);

    int setConcentration(int value);

    int startPrint();

    int getStatus();

    int appendPrnStr(String text);

    void feedPaper(int n, int m);
}
