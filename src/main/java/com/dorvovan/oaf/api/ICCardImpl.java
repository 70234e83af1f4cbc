/*
 * Bridges an IC card API to a bus of requests and replies. Each request method stores the caller's
 * listener, packs a slot channel and its arguments into a byte payload, and posts a RequestData
 * with a command code on the default EventBus. Replies come back later as result entities, which
 * the onEventMainThread overloads receive on the main thread. Each overload maps a numeric state
 * to success or a failure enum and calls the stored listener. Only one listener per kind of
 * operation is held, so a second request made before the reply replaces the first listener.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.iccard.ApduResultEntity;
import com.dorvovan.oaf.api.iccard.CardSlotTypeEnum;
import com.dorvovan.oaf.api.iccard.CardStateEntity;
import com.dorvovan.oaf.api.iccard.CardTypeEnum;
import com.dorvovan.oaf.api.iccard.ICCardHandler;
import com.dorvovan.oaf.api.iccard.ICCardStateEntity;
import com.dorvovan.oaf.api.iccard.OnGetICCardStateListener;
import com.dorvovan.oaf.api.iccard.OnPowerOnListener;
import com.dorvovan.oaf.api.iccard.OnSendApduListener;
import com.dorvovan.oaf.api.iccard.PowerOnFailEnum;
import com.dorvovan.oaf.api.iccard.PowerOnResultEntity;
import com.dorvovan.oaf.api.iccard.SendApduFailEnum;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class ICCardImpl implements ICCardHandler {
    /**
     * Set by getICCardState and read only by the ICCardStateEntity handler; it is never cleared,
     * so it also receives any later state replies.
     */
    private OnGetICCardStateListener stateListener;
    private OnPowerOnListener powerOnListener;
    private OnSendApduListener apduListener;

    public ICCardImpl() {
        LogUtils.debug("ICCardImpl().");
        // Registering lets the three onEventMainThread overloads receive posted result entities;
        // the check skips registering when this object is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only posts the request; it returns no reply, and the answer arrives later as one of the
     * entities handled below.
     */
    private void sendCommand(byte[] cmd, byte[] payload) {
        RequestData requestData = new RequestData(cmd, payload);
        EventBus.getDefault().post(requestData);
    }

    @Override
    public void getICCardState(OnGetICCardStateListener onGetICCardStateListener) {
        this.stateListener = onGetICCardStateListener;
        byte[] cmd = PackageUtils.CMD_ICC_GET_STATE;
        // The state query carries no arguments, so an empty payload is sent.
        byte[] payload = new byte[0];
        sendCommand(cmd, payload);
    }

    @Override
    public void powerOnIcc(CardSlotTypeEnum cardSlotTypeEnum, CardTypeEnum cardTypeEnum, OnPowerOnListener onPowerOnListener) {
        this.powerOnListener = onPowerOnListener;
        int cardType = 0;
        // Stays 0 for any slot not listed in the switch below; powerOffIcc and sendApdu map slots
        // the same way.
        int channel = 0;
        switch (cardSlotTypeEnum) {
            case PSAM1:
                channel = 1;
                break;
            case PSAM2:
                channel = 2;
                break;
            case PSAM3:
                channel = 3;
                break;
            case RF:
                channel = 4;
                break;
            default:
                break;
        }

        // The listed card types map to 8, 2, 4 and 16, each a distinct power of two; any other
        // type falls to 1.
        switch (cardTypeEnum) {
            case SAM:
                cardType = 8;
                break;
            case CARD_4428:
                cardType = 2;
                break;
            case CARD_4442:
                cardType = 4;
                break;
            case PSAM:
                cardType = 16;
                break;
            default:
                cardType = 1;
                break;
        }


        byte[] cmd = PackageUtils.CMD_ICC_POWER_ON;
        // Payload layout is the channel byte, one reserved zero byte, then four card-type bytes.
        byte[] payload = new byte[6];
        payload[0] = (byte) channel;
        payload[1] = 0x00; //reserve
        // %02d pads the code to two decimal digits, so PSAM (16) gives the string 00000016 and SAM
        // (8) gives 00000008; the four decoded bytes fill payload[2] to payload[5].
        byte[] cardTypeBytes = ByteUtils.hexString2ByteArray(String.format("000000%02d", cardType));
        System.arraycopy(cardTypeBytes, 0, payload, 2, 4);
        sendCommand(cmd, payload);
    }

    @Override
    public void powerOffIcc(CardSlotTypeEnum cardSlotTypeEnum) {
        byte[] cmd = PackageUtils.CMD_ICC_POWER_OFF;
        // Power-off sends only the channel byte and takes no listener, so its outcome is never
        // reported to the caller.
        byte[] payload = new byte[1];
        int channel = 0;
        switch (cardSlotTypeEnum) {
            case PSAM1:
                channel = 1;
                break;
            case PSAM2:
                channel = 2;
                break;
            case PSAM3:
                channel = 3;
                break;
            case RF:
                channel = 4;
                break;
            default:
                break;
        }
        payload[0] = (byte) channel;
        sendCommand(cmd, payload);
    }

    @Override
    public void sendApdu(CardSlotTypeEnum cardSlotTypeEnum, byte[] apdu, int apduLen, OnSendApduListener onSendApduListener) {
        this.apduListener = onSendApduListener;
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        int channel;
        // Three header bytes (channel plus a two-byte length) come before the APDU body.
        int length = 3 + apduLen;
        switch (cardSlotTypeEnum) {
            case PSAM1:
                channel = 1;
                break;
            case PSAM2:
                channel = 2;
                break;
            case PSAM3:
                channel = 3;
                break;
            case RF:
                channel = 4;
                break;
            default:
                channel = 0;
                break;
        }

        byte[] payload = new byte[length];
        // apduLen is sent in BCD form, and only the first two bytes of the returned array are read
        // into payload[1] and payload[2].
        byte[] bcdLength = ByteUtils.int2BCDByteArray(apduLen);
        payload[0] = (byte) channel;
        payload[1] = bcdLength[0];
        payload[2] = bcdLength[1];
        // Copies the first apduLen bytes of apdu; if apdu holds fewer bytes, arraycopy throws
        // IndexOutOfBoundsException before anything is posted.
        System.arraycopy(apdu, 0, payload, 3, apduLen);
        sendCommand(cmd, payload);
    }

    /**
     * State 0 passes the whole entity to onPowerOnSuccess, states 1 to 3 map to failure enums, and
     * any other state gets no callback; the listener stays set after the reply.
     */
    public void onEventMainThread(PowerOnResultEntity powerOnResultEntity) {
        if (powerOnResultEntity != null) {
            switch (powerOnResultEntity.getState()) {
                case 0:
                    if (null != powerOnListener) {
                        powerOnListener.onPowerOnSuccess(powerOnResultEntity);
                    }
                    break;
                case 1:
                    if (null != powerOnListener) {
                        powerOnListener.onPowerOnFail(PowerOnFailEnum.PARAMETER_ERROR);
                    }
                    break;
                case 2:
                    if (null != powerOnListener) {
                        powerOnListener.onPowerOnFail(PowerOnFailEnum.CARD_TYPE_ERROR);
                    }
                    break;
                case 3:
                    if (null != powerOnListener) {
                        powerOnListener.onPowerOnFail(PowerOnFailEnum.OTHER_ERROR);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onEventMainThread(ApduResultEntity apduResultEntity) {
        // With no pending sendApdu listener the reply is dropped, so the null checks inside the
        // switch never fail here.
        if (apduListener == null) {
            return;
        }
        if (apduResultEntity != null) {
            // State 2 maps to RESPONSE_CANCEL, unlike power-on, where 2 means a card type error;
            // states outside 0 to 3 are ignored.
            switch (apduResultEntity.getState()) {
                case 0:
                    if (null != apduListener) {
                        apduListener.onSendApduSuccess(apduResultEntity);
                    }
                    break;
                case 1:
                    if (null != apduListener) {
                        apduListener.onSendApduFail(SendApduFailEnum.PARAMETER_ERROR);
                    }
                    break;
                case 2:
                    if (null != apduListener) {
                        apduListener.onSendApduFail(SendApduFailEnum.RESPONSE_CANCEL);
                    }
                    break;
                case 3:
                    if (null != apduListener) {
                        apduListener.onSendApduFail(SendApduFailEnum.OTHER_ERROR);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The entity is not null-checked, and only the first element of getState() is examined; a
     * successful reply whose first value is not 0, 1 or 2 produces no callback.
     */
    public void onEventMainThread(ICCardStateEntity iCCardStateEntity) {
        if (iCCardStateEntity.hasSuccess()) {
            switch (iCCardStateEntity.getState()[0]) {
                case 0x0000:
                    if (null != stateListener) {
                        stateListener.onIcCardState(CardStateEntity.ICCardStateEnum.CARD_NOT_IN_POSITION);
                    }
                    break;
                case 0x0001:
                    if (null != stateListener) {
                        stateListener.onIcCardState(CardStateEntity.ICCardStateEnum.CARD_IN_POSITION);
                    }
                    break;
                case 0x0002:
                    if (null != stateListener) {
                        stateListener.onIcCardState(CardStateEntity.ICCardStateEnum.CARD_ALREADY_POWERED);
                    }
                    break;
            }

        } else {
            // A failed query cannot confirm a card, so it is reported as no card in position.
            if (null != stateListener) {
                stateListener.onIcCardState(CardStateEntity.ICCardStateEnum.CARD_NOT_IN_POSITION);
            }
        }
    }

}
