package com.landicorp.mpos.readerBase;

/**
 * Stand-in for the Landi reader SDK's listener types (com.landicorp.mpos.readerBase, not in the
 * tree).
 */
public interface BasicReaderListeners {
    enum CardType {
        MAG_CARD, IC_CARD, RF_CARD
    }

    interface CreateQrCodeImageListener {
        void onCreateQrCodeImageSucc();

        void onError(int code, String message);
    }

    interface GetRandomCodeListener {
        void onGetRandomCodeSucc(String randomCode);

        void onError(int code, String message);
    }
}
