package com.dorvovan.oaf.api;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.cardReader.CardInfoEntity;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.cardReader.CardReaderEntity;
import com.dorvovan.oaf.api.cardReader.CardReaderFailEnum;
import com.dorvovan.oaf.api.cardReader.OnCardReaderListener;
import com.dorvovan.oaf.card.CheckCardError;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

/**
 * Sends the card search (card check) as RequestData over the EventBus and hands the card the
 * reader found to the listener. The reader's codes become the SDK's card types: a swipe 0x01, a
 * chip card 0x02, a contactless card 0x04, a swipe of a chip card 0x41. A timeout or a badly
 * inserted card ends the search; the codes of a read still going on are waited through.
 */
public class CardReaderImpl implements CardReader {
    private OnCardReaderListener listener;

    public CardReaderImpl() {
        LogUtils.debug("CardReaderImpl().");

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The body is the card-type mask, the timeout (two bytes, high first), and 0 for the Mifare and
     * extra options.
     */
    @Override
    public void startSearch(CardReaderEntity entity, OnCardReaderListener listener) {
        this.listener = listener;
        byte[] timeout = ByteUtils.short2ByteArrayHigh((short) entity.getTimeout());
        byte[] body = {(byte) entity.getType().getMask(), timeout[0], timeout[1], 0x00, 0x00};
        EventBus.getDefault().post(new RequestData(PackageUtils.CMD_CARD_CHECK, body));
    }

    public void onEventMainThread(CardInfoEntity entity) {
        if (listener == null) {
            return;
        }
        switch (entity.getCardType()) {
            case 0x01:
                listener.onSearchResult(entity);
                break;
            case 0x21:
                entity.setCardType((byte) 0x02);
                listener.onSearchResult(entity);
                break;
            case 0x41:
                entity.setCardType((byte) 0x04);
                listener.onSearchResult(entity);
                break;
            case 0x04:
                entity.setCardType((byte) 0x41);
                listener.onSearchResult(entity);
                break;
            case 0x02:
                listener.onSearchFail(CardReaderFailEnum.READ_CARD_ERROR);
                break;
            case 0x31:
                listener.onSearchFail(CardReaderFailEnum.READ_CARD_TIMEOUT);
                break;
            default:
                break;
        }
    }

    /** The reader gave no answer to the search. */
    public void onEventMainThread(CheckCardError error) {
        if (listener != null && error.getCode() == 0x31) {
            listener.onSearchFail(CardReaderFailEnum.READ_CARD_TIMEOUT);
        }
    }
}
