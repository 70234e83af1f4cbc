/*
 * Drives a PIN pad by posting command packets on the default EventBus and handling the device's
 * replies when they arrive later as typed events. Each request method first stores the caller's
 * listener in a field. It then packs its arguments into a byte payload and posts it with a command
 * code. The matching onEventMainThread overload maps the reply's numeric state or result code to
 * an enum and calls whichever listener is stored at that moment. A second request of the same kind
 * sent before the first reply arrives replaces the listener, so both replies go to the newer one.
 */
package com.dorvovan.oaf.api;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.Des;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.PublicMethod;
import com.dorvovan.oaf.api.common.APIResultEntity;
import com.dorvovan.oaf.api.display.DisplayModeEnum;
import com.dorvovan.oaf.api.pinpad.CaclMacFailEnum;
import com.dorvovan.oaf.api.pinpad.CalculationMacEntity;
import com.dorvovan.oaf.api.pinpad.DeviceTwentyOneEntity;
import com.dorvovan.oaf.api.pinpad.EncryptionEntity;
import com.dorvovan.oaf.api.pinpad.EncryptionFailEnum;
import com.dorvovan.oaf.api.pinpad.InputAmountEntity;
import com.dorvovan.oaf.api.pinpad.InputAmountFailEnum;
import com.dorvovan.oaf.api.pinpad.InputPinEntity;
import com.dorvovan.oaf.api.pinpad.InputPinFailEnum;
import com.dorvovan.oaf.api.pinpad.InputTextEntity;
import com.dorvovan.oaf.api.pinpad.InputTextFailEnum;
import com.dorvovan.oaf.api.pinpad.MacTypeEnum;
import com.dorvovan.oaf.api.pinpad.MasterKeyEntity;
import com.dorvovan.oaf.api.pinpad.MasterKeyInner;
import com.dorvovan.oaf.api.pinpad.OnCalculatMACListener;
import com.dorvovan.oaf.api.pinpad.OnEncryptionListener;
import com.dorvovan.oaf.api.pinpad.OnGetDeviceKSNListener;
import com.dorvovan.oaf.api.pinpad.OnInputAmountListener;
import com.dorvovan.oaf.api.pinpad.OnInputPinListener;
import com.dorvovan.oaf.api.pinpad.OnInputTextListener;
import com.dorvovan.oaf.api.pinpad.OnLoadKeyResultEnum;
import com.dorvovan.oaf.api.pinpad.OnPinPadListener;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.pinpad.PinPadByteUtil;
import com.dorvovan.oaf.api.pinpad.PinPadEntity;
import com.dorvovan.oaf.api.pinpad.WorkingKeyEntity;
import com.dorvovan.oaf.database.DataPersistence;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;

public class PinPadImpl implements PinPad {
    /**
     * Shared by loadMasterKey, loadEncMasterKey and loadWorkingKey; the reply's instruction
     * decides whether onLoadMasterKey, onLoadEncryptMKey or onLoadWorkingKey is called.
     */
    private OnPinPadListener pinPadListener;
    /**
     * Shared by encryptByMKey and desByWKey; replies are told apart by instruction
     * DEVICE_DESBYTMSKEY versus DATA_ENCRY_AND_DECRYPT.
     */
    private OnEncryptionListener encryptionListener;
    private OnCalculatMACListener macListener;
    private OnInputPinListener inputPinListener;
    private OnInputAmountListener inputAmountListener;
    private OnInputTextListener inputTextListener;
    private OnGetDeviceKSNListener deviceKsnListener;

    /**
     * Registering with the default bus is what lets the onEventMainThread overloads receive
     * replies; the isRegistered check keeps the same instance from being registered twice.
     */
    public PinPadImpl() {
        LogUtils.debug("PinPadImpl().");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Returns as soon as the event is posted; results reach callers only through the event
     * handlers below.
     */
    private void sendRequest(byte[] cmd, byte[] requestData) {
        EventBus.getDefault().post(new RequestData(cmd, requestData));
    }

    @Override
    public void loadMasterKey(int keyIndex, int keyAlgorithmFlag, byte[] masterKey, OnPinPadListener masterKeyListener) {
        this.pinPadListener = masterKeyListener;

        // The listener is stored before the command goes out, so the UPDATE_MASTER_KEY reply
        // always finds it.
        sendMasterKeyCommand(keyIndex, keyAlgorithmFlag, masterKey);
    }

    private void sendMasterKeyCommand(int keyIndex, int keyAlgorithmFlag, byte[] masterKey) {

        byte[] operationCode;
        operationCode = PackageUtils.CMD_DEVICE_UPDATE_MASTER_KEY;

        // With flag 1 the key is transformed with a fixed key before packing: a key of 16 bytes or
        // more goes through trides_crypt with a 16-byte constant, and a shorter key goes through
        // des_crypt with an 8-byte constant. Any other flag sends the key bytes unchanged.
        if (keyAlgorithmFlag == 1) {
            if (masterKey.length >= 16) {
                byte[] key = ByteUtils.hexString2ByteArray("36383438323536393638343832353639");
                masterKey = Des.trides_crypt(key, masterKey);
            } else {
                byte[] key = ByteUtils.hexString2ByteArray("3638343832353639");
                masterKey = Des.des_crypt(key, masterKey);
            }
        }

        // Carries the index, the flag and the key, possibly transformed above; PinPadByteUtil
        // turns it into the payload.
        MasterKeyInner key = new MasterKeyInner(keyIndex, keyAlgorithmFlag, masterKey);
        byte[] data = PinPadByteUtil.masterKeyToBytes(key);
        sendRequest(operationCode, data);
    }

    @Override
    public void loadEncMasterKey(MasterKeyEntity mKey, OnPinPadListener listener) {
        // The listener is replaced even when mKey is null and nothing is sent, so that call
        // produces no callback.
        this.pinPadListener = listener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_DEVICE_UPDATE_ENC_MASTER_KEY;
        if (mKey == null) return;

        int encAlgorithmFlag = 0;
        switch (mKey.getEncAlgorithmModeEnum()) {
            case TDES:
                encAlgorithmFlag = 0;
                break;
            case DES:
                encAlgorithmFlag = 1;
                break;
            default:
                break;
        }

        // The second switch takes precedence: NONE or TDES gives 0 and DES gives 1. Only a DES
        // mode outside these cases keeps the value chosen from the encryption mode.
        switch (mKey.getDesAlgorithmModeEnum()) {
            case NONE:
            case TDES:
                encAlgorithmFlag = 0;
                break;
            case DES:
                encAlgorithmFlag = 1;
                break;
            default:
                break;
        }
        // The check value is not stored in MasterKeyInner; encMasterKeyToBytes receives it as a
        // separate argument.
        MasterKeyInner key = new MasterKeyInner(mKey.getmKeyIndex(), mKey.getData(),
                mKey.getKeyIndex(), encAlgorithmFlag, 0);
        byte[] data = PinPadByteUtil.encMasterKeyToBytes(key, mKey.getCheckValue());
        sendRequest(operationCode, data);
    }

    @Override
    public void loadWorkingKey(int masterKeyIndex, List<WorkingKeyEntity> listWorkKey, OnPinPadListener listener) {
        // A null list returns without sending, but pinPadListener has already been replaced.
        this.pinPadListener = listener;
        byte[] operationCode;
        operationCode = PackageUtils.CMD_DEVICE_UPDATE_WORKING_KEY;
        if (listWorkKey == null) return;
        // All working keys go out under one master-key index in a single request, and one
        // UPDATE_WORKING_KEY reply reports on the whole batch.
        byte[] data = PinPadByteUtil.workingKeyToBytes(masterKeyIndex, listWorkKey);
        sendRequest(operationCode, data);
    }

    @Override
    public void encryptByMKey(EncryptionEntity encryptInfo, OnEncryptionListener encryptionListener) {
        // The reply arrives as DEVICE_DESBYTMSKEY: state 0 hands back the data, and any other
        // state is reported as PARAMETER_ERROR.
        this.encryptionListener = encryptionListener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_DEVICE_DESBYTMSKEY;
        if (encryptInfo == null) return;
        byte[] data = PinPadByteUtil.encryptByMKeyToBytes(encryptInfo);
        sendRequest(operationCode, data);
    }

    @Override
    public void desByWKey(EncryptionEntity encryInfo, OnEncryptionListener listener) {
        // The reply arrives as DATA_ENCRY_AND_DECRYPT; state 0 gives the data to onDesByWKey.
        this.encryptionListener = listener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_DEVICE_DATA_ENCRYANDDECRYPT;
        if (encryInfo == null) return;

        byte[] data = PinPadByteUtil.desByWKeyToBytes(encryInfo);
        sendRequest(operationCode, data);
    }

    @Override
    public void calculateMAC(int keyIndex, MacTypeEnum macType, byte[] macData, OnCalculatMACListener listener) {
        this.macListener = listener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_DEVICE_CALCULATION_MAC;
        // For types other than X919, CBC, MAC9606 and ECB, the data is folded on this side into
        // one 8-byte block before sending. The data is zero-padded to a multiple of 8, and every
        // 8-byte block is XORed into an accumulator. Null or empty data leaves eight zero bytes.
        if (macType != MacTypeEnum.X919 && macType != MacTypeEnum.CBC && macType != MacTypeEnum.MAC9606 && macType
                != MacTypeEnum.ECB) {
            byte[] bytesPre = new byte[8];
            if (macData != null && macData.length > 0) {
                // Rounds the length up to a multiple of 8. For 10 bytes, (10 + 7) / 8 * 8 = 16,
                // and the six extra bytes stay zero. For 16 bytes it stays 16.
                byte[] value = new byte[(macData.length + 7) / 8 * 8];
                System.arraycopy(macData, 0, value, 0, macData.length);
                for (int i = 0; i < value.length / 8; i++) {
                    bytesPre = ByteUtils.xor8(bytesPre, Arrays.copyOfRange(value, i * 8, 8 + i * 8));
                }
            }
            macData = bytesPre;
        }

        // Unknown types fall back to code 3, the same as ECB.
        int macTypeCode = 0;
        switch (macType) {
            case CBC:
                macTypeCode = 1;
                break;
            case X919:
                macTypeCode = 2;
                break;
            case ECB:
                macTypeCode = 3;
                break;
            case MAC9606:
                macTypeCode = 4;
                break;
            case DISPERSED_BY_MASTERKEY:
                macTypeCode = 5;
                break;
            case DISPERSED_BY_MACKEY:
                macTypeCode = 6;
                break;
            default:
                macTypeCode = 3;
                break;
        }

        // Layout: key index, type code, a zero byte, two length bytes, then the data. A folded
        // 8-byte block gives a 13-byte packet.
        byte[] packet = new byte[3 + 2 + macData.length];

        // Only the low 8 bits of keyIndex survive the cast, so 256 is sent as 0.
        packet[0] = (byte) keyIndex;

        packet[1] = (byte) macTypeCode;

        packet[2] = 0x00;

        // Only the first two bytes of the BCD form of the data length are sent.
        byte[] bLen = ByteUtils.int2BCDByteArray(macData.length);
        packet[3] = bLen[0];
        packet[4] = bLen[1];

        System.arraycopy(macData, 0, packet, 5, macData.length);
        sendRequest(operationCode, packet);

    }

    @Override
    public void inputPin(PinPadEntity entity, int type, String encryCardNo, OnInputPinListener listener) {
        LogUtils.debug("call inputPin()");
        this.inputPinListener = listener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_PERIPHERAL_INPUT_PIN;
        byte[] msg = new byte[26];
        // The cast to short wraps timeouts above 32767.
        byte[] timeOut = ByteUtils.short2ByteArrayHigh((short) entity.getTimeOut());
        msg[0] = timeOut[0];
        msg[1] = timeOut[1];
        msg[2] = (byte) entity.getLineNum();
        msg[3] = (byte) type;
        msg[4] = (byte) (entity.getDisplayModeEnum() == DisplayModeEnum.REVERSED_DISPLAY ? 0 : 1);
        byte[] card = new byte[20];
        // When the session marks the card number as encrypted, the session's stored card number
        // replaces the argument.
        boolean flag = ConnSession.getInstance().isEncryCardNumber();
        if (flag) {
            encryCardNo = ConnSession.getInstance().getCardNumber();
        }
        byte[] encryCardNoChars = ByteUtils.string2ASCIIByteArray(encryCardNo);
        // The ASCII bytes are cut to 20; a shorter number leaves the rest of the fresh array zero.
        System.arraycopy(encryCardNoChars, 0, card, 0, Math.min(20, encryCardNoChars.length));
        System.arraycopy(card, 0, msg, 5, 20);
        LogUtils.info("inputPin send --->" + ByteUtils.getHexString(msg, 0, msg.length - 1));
        // The last byte is set after the hex log above, so the log does not show it.
        msg[msg.length - 1] = (byte) entity.getTpkType();
        sendRequest(operationCode, msg);
    }

    @Override
    public void inputAmount(PinPadEntity entity, int decimal, OnInputAmountListener listener) {
        LogUtils.debug("call inputAmount()");
        this.inputAmountListener = listener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_PERIPHERAL_INPUT_MONEY;
        byte[] msg = new byte[5];
        byte[] timeOut = ByteUtils.short2ByteArrayHigh((short) entity.getTimeOut());
        msg[0] = timeOut[0];
        msg[1] = timeOut[1];
        msg[2] = (byte) decimal;
        msg[3] = (byte) entity.getLineNum();

        // The decimal count is recorded on the ConnSession singleton before the request is posted,
        // so it is already set when any reply is handled.
        ConnSession.getInstance().setDecimal(decimal);

        msg[4] = (byte) (entity.getDisplayModeEnum() == DisplayModeEnum.REVERSED_DISPLAY ? 0 : 1);
        LogUtils.info("msg send--->" + ByteUtils.getHexString(msg, 0, msg.length - 1));
        sendRequest(operationCode, msg);
    }

    @Override
    public void inputText(PinPadEntity entity, OnInputTextListener listener) {
        LogUtils.debug("call inputText()");
        this.inputTextListener = listener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_PERIPHERAL_INPUT_TEXT;
        byte[] msg = new byte[4];
        byte[] timeOut = ByteUtils.short2ByteArrayHigh((short) entity.getTimeOut());
        msg[0] = timeOut[0];
        msg[1] = timeOut[1];
        msg[2] = (byte) entity.getLineNum();
        msg[3] = (byte) (entity.getDisplayModeEnum() == DisplayModeEnum.REVERSED_DISPLAY ? 0 : 1);
        LogUtils.info("msg send--->" + ByteUtils.getHexString(msg, 0, msg.length - 1));
        sendRequest(operationCode, msg);
    }

    @Override
    public void getDeviceTwentyOneInfo(String ksnNum, OnGetDeviceKSNListener listener) {
        LogUtils.debug("call getDeviceTwentyOneInfo(). ksn:{}", ksnNum);
        this.deviceKsnListener = listener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_GET_TWENTYONE_INFO;
        String ksnStr;
        if (TextUtils.isEmpty(ksnNum)) {
            ksnStr = "123456";
        } else {
            ksnStr = ksnNum;
        }
        byte[] param = ksnStr.getBytes();
        byte[] msg = new byte[1 + param.length];
        msg[0] = 0x01;
        System.arraycopy(param, 0, msg, 1, param.length);
        sendRequest(operationCode, msg);
    }

    @Override
    public void deviceAuth(String signature) {
        try {
            String snCode = DataPersistence.getInstance().getDeviceSn();
            String randomNum;

            // The same string serves twice: once as the XOR mask and once, decoded from hex, as
            // the clear prefix of the message.
            randomNum = PublicMethod.generateString(16);

            byte[] operationCode;
            operationCode = PackageUtils.CMD_DEVICE_AUTH;
            byte[] msg = new byte[16];
            if (!TextUtils.isEmpty(signature) && !TextUtils.isEmpty(randomNum) && !TextUtils.isEmpty(signature)) {
                byte[] signBytes = signature.getBytes();
                byte[] encryInfo = ByteUtils.xor8(signBytes, ByteUtils.hexString2ByteArray(randomNum));
                // A serial shorter than 8 characters throws StringIndexOutOfBoundsException here,
                // which the catch below swallows, and nothing is sent.
                byte[] sn = snCode.substring(snCode.length() - 8, snCode.length()).getBytes();

                encryInfo = ByteUtils.xor8(encryInfo, sn);
                byte[] key = ByteUtils.hexString2ByteArray("3638343832353639");
                encryInfo = Des.des_crypt(key, encryInfo);

                byte[] keyIndex = ByteUtils.hexString2ByteArray(randomNum);
                System.arraycopy(keyIndex, 0, msg, 0, keyIndex.length);
                System.arraycopy(encryInfo, 0, msg, keyIndex.length, encryInfo.length);
                sendRequest(operationCode, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Dispatches on instruction. For master-key and working-key loads, states 0–3 map to SUCCESS,
     * ALGORITHM_NOTSUPPORT, KEY_NOT_EXIST and OTHER_ERROR, and any other state produces no
     * callback.
     */
    public void onEventMainThread(APIResultEntity entity) {
        LogUtils.debug("PinPadImpl Instruction:{}", entity.getInstruction());
        if (entity == null) return;
        switch (entity.getInstruction()) {
            // Any nonzero state, whatever its value, is reported as PARAMETER_ERROR.
            case DEVICE_DESBYTMSKEY:
                if (entity.getState() == 0) {
                    if (encryptionListener != null) {
                        encryptionListener.onEncryptByMKey(entity.getData());
                    }
                } else {
                    if (encryptionListener != null) {
                        encryptionListener.onDescryByMkeyFail(EncryptionFailEnum.PARAMETER_ERROR);
                    }
                }
                break;
            case UPDATE_MASTER_KEY:
                switch (entity.getState()) {
                    case 0:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadMasterKey(OnLoadKeyResultEnum.SUCCESS);
                        }
                        break;
                    case 1:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadMasterKey(OnLoadKeyResultEnum.ALGORITHM_NOTSUPPORT);
                        }
                        break;
                    case 2:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadMasterKey(OnLoadKeyResultEnum.KEY_NOT_EXIST);
                        }
                        break;
                    case 3:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadMasterKey(OnLoadKeyResultEnum.OTHER_ERROR);
                        }
                        break;
                }
                break;
            case DATA_ENCRY_AND_DECRYPT:
                // Unlike the key loads, the default branch maps every unlisted state to
                // OTHER_ERROR, so each reply produces a callback.
                switch (entity.getState()) {
                    case 0:
                        if (encryptionListener != null) {
                            encryptionListener.onDesByWKey(entity.getData());
                        }
                        break;
                    case 1:
                        if (encryptionListener != null) {
                            encryptionListener.onDataEncryDescryFail(EncryptionFailEnum.ALGORITHM_NOTSUPPORT);
                        }
                        break;
                    case 2:
                        if (encryptionListener != null) {
                            encryptionListener.onDataEncryDescryFail(EncryptionFailEnum.KEY_NOT_EXIST);
                        }
                        break;
                    case 3:
                        if (encryptionListener != null) {
                            encryptionListener.onDataEncryDescryFail(EncryptionFailEnum.DATA_LENGTH_ERROR);
                        }
                        break;
                    default:
                        if (encryptionListener != null) {
                            encryptionListener.onDataEncryDescryFail(EncryptionFailEnum.OTHER_ERROR);
                        }
                        break;
                }
                break;
            case UPDATE_ENC_MASTER_KEY:
                // Only states 0 and 1 are handled; state 1 means PARAMETER_ERROR, and other states
                // are dropped.
                switch (entity.getState()) {
                    case 0:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadEncryptMKey(OnLoadKeyResultEnum.SUCCESS);
                        }
                        break;
                    case 1:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadEncryptMKey(OnLoadKeyResultEnum.PARAMETER_ERROR);
                        }
                        break;
                }
                break;

            case UPDATE_WORKING_KEY:
                // Same mapping as UPDATE_MASTER_KEY, but delivered to onLoadWorkingKey.
                switch (entity.getState()) {
                    case 0:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadWorkingKey(OnLoadKeyResultEnum.SUCCESS);
                        }
                        break;
                    case 1:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadWorkingKey(OnLoadKeyResultEnum.ALGORITHM_NOTSUPPORT);
                        }
                        break;
                    case 2:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadWorkingKey(OnLoadKeyResultEnum.KEY_NOT_EXIST);
                        }
                        break;
                    case 3:
                        if (pinPadListener != null) {
                            pinPadListener.onLoadWorkingKey(OnLoadKeyResultEnum.OTHER_ERROR);
                        }
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * On success the whole entity is passed on. States 1 and 2 have their own enums, and every
     * other state becomes OTHER_ERROR.
     */
    public void onEventMainThread(CalculationMacEntity entity) {
        if (entity == null) return;
        switch (entity.getState()) {
            case 0:
                if (macListener != null) {
                    macListener.onCalculatMACSuccess(entity);
                }
                break;
            case 1:
                if (macListener != null) {
                    macListener.onCalculationMacFail(CaclMacFailEnum.ALGORITHM_NOTSUPPORT);
                }
                break;
            case 2:
                if (macListener != null) {
                    macListener.onCalculationMacFail(CaclMacFailEnum.KEY_NOT_EXIST);
                }
                break;
            default:
                if (macListener != null) {
                    macListener.onCalculationMacFail(CaclMacFailEnum.OTHER_ERROR);
                }
                break;
        }
    }

    //输入文本回调
    public void onEventMainThread(InputTextEntity entity) {
        LogUtils.info("msg receive-- onEvent input text callback ：{}", entity.getResult());
        // Result 0 is success, 1 is cancel and 2 is timeout; every other value becomes
        // OTHER_ERROR.
        switch (entity.getResult()) {
            case 0:
                if (inputTextListener != null) {
                    inputTextListener.onInputTextSuccess(entity);
                }
                break;
            case 1:
                if (inputTextListener != null) {
                    inputTextListener.onInputTextFail(InputTextFailEnum.CANCEL_INPUT);
                }
                break;
            case 2:
                if (inputTextListener != null) {
                    inputTextListener.onInputTextFail(InputTextFailEnum.INPUT_TIMEOUT);
                }
                break;
            default:
                if (inputTextListener != null) {
                    inputTextListener.onInputTextFail(InputTextFailEnum.OTHER_ERROR);
                }
                break;
        }
    }

    //输入金额回调
    public void onEventMainThread(InputAmountEntity entity) {
        LogUtils.info("msg receive-- onEvent MoneyBack");
        // Results 0–3 map to success, cancel, timeout and other error; any other value produces no
        // callback.
        switch (entity.getResult()) {
            case 0:
                if (inputAmountListener != null) {
                    inputAmountListener.onInputAmountSuccess(entity);
                }
                break;
            case 1:
                if (inputAmountListener != null) {
                    inputAmountListener.onInputAmountFail(InputAmountFailEnum.CANCEL_INPUT);
                }
                break;
            case 2:
                if (inputAmountListener != null) {
                    inputAmountListener.onInputAmountFail(InputAmountFailEnum.INPUT_TIMEOUT);
                }
                break;
            case 3:
                if (inputAmountListener != null) {
                    inputAmountListener.onInputAmountFail(InputAmountFailEnum.OTHER_ERROR);
                }
                break;
        }
    }

    //输入密码回调
    public void onEventMainThread(InputPinEntity entity) {
        LogUtils.info("msg receive-- onEvent PinBack:{}", entity.getResult());
        // Result -1 means the PIN was bypassed and 4 means no PIN key exists; values outside -1 to
        // 4 produce no callback.
        switch (entity.getResult()) {
            case 0:
                if (inputPinListener != null) {
                    inputPinListener.onInputPinSuccess(entity);
                }
                break;
            case -1:
                if (inputPinListener != null) {
                    inputPinListener.onInputPinFail(InputPinFailEnum.ENTER_BYPASS);
                }
                break;
            case 1:
                if (inputPinListener != null) {
                    inputPinListener.onInputPinFail(InputPinFailEnum.CANCEL_INPUT);
                }
                break;
            case 2:
                if (inputPinListener != null) {
                    inputPinListener.onInputPinFail(InputPinFailEnum.INPUT_TIMEOUT);
                }
                break;
            case 3:
                if (inputPinListener != null) {
                    inputPinListener.onInputPinFail(InputPinFailEnum.OTHER_ERROR);
                }
                break;
            case 4:
                if (inputPinListener != null) {
                    inputPinListener.onInputPinFail(InputPinFailEnum.PINKEY_NOT_EXIST);
                }
                break;
        }
    }

    public void onEventMainThread(DeviceTwentyOneEntity entity) {
        // Forwards every entity unchanged, with no check of its contents.
        if (deviceKsnListener != null) {
            deviceKsnListener.onReceiveTwentyOneInfo(entity);
        }
    }

}
