/*
 * Routes EMV configuration and transaction requests either straight to the in-process EmvL2 kernel
 * or to a connected device as RequestData events posted on the default EventBus. Every public
 * entry point uses the same decision: ConnSession pboc type 1 goes direct, any other nonzero type
 * sends a device command, and with type 0 the machine decides, where K100 and K100S go direct.
 * Device replies come back as EventBus events handled by the onEventMainThread overloads, which
 * forward them to whichever listener the latest matching call stored. In the direct transaction
 * path the kernel pulls card data through CardDataFetcher, which blocks on a latch until the reply
 * event arrives, while l2Listener answers kernel prompts with fixed values.
 */
package com.dorvovan.oaf.api;

import android.os.Environment;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.EmvResult;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.oaf.api.common.APIResultEntity;
import com.dorvovan.oaf.api.emv.EmvAttributeEntity;
import com.dorvovan.oaf.api.emv.EmvByteUtil;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.emv.EmvOnlineEntity;
import com.dorvovan.oaf.api.emv.ICCardEntity;
import com.dorvovan.oaf.api.emv.ICCardWriteResultEntity;
import com.dorvovan.oaf.api.emv.LoadEmvAttributeEnum;
import com.dorvovan.oaf.api.emv.OnCardWritebackListener;
import com.dorvovan.oaf.api.emv.OnEmvProcessListener;
import com.dorvovan.oaf.api.emv.OnLoadEmvAttributeListener;
import com.dorvovan.oaf.api.emv.OperateCodeEnum;
import com.dorvovan.oaf.api.emv.SetTlvResultEntity;
import com.dorvovan.oaf.api.iccard.ApduResultEntity;
import com.dorvovan.oaf.api.iccard.IcTrackInfoEntity;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class EmvHandlerImpl implements EmvHandler {

    /**
     * Set by startEmvProcess and used for the final result on both paths and for the prompt events
     * forwarded near the end of the class; it stays null until the first call, which is why the
     * event handlers check it.
     */
    private OnEmvProcessListener processListener;
    /**
     * Shared by loadPublicKey, loadAID, setTlv and getTlv, so only the most recent caller's
     * listener gets a later device reply. The direct paths call it with no null check, so callers
     * must pass a non-null listener there.
     */
    private OnLoadEmvAttributeListener attributeListener;
    /**
     * Set by onICCardWriteback; receives the second-authorization result, synchronously on the
     * direct path or later from an ICCardWriteResultEntity event.
     */
    private OnCardWritebackListener writebackListener;
    private EmvL2 emvL2 ;
    /**
     * Passed to every startEmv call; its latch and result fields are per instance, so only one
     * card exchange can be in flight at a time.
     */
    private CardDataFetcher fetcher = new CardDataFetcher();

    public EmvHandlerImpl() {
        LogUtils.debug("EmvHandlerImpl().");
        // The kernel is a process-wide singleton, so CAPK, AID and attribute changes made direct
        // here are seen by every other user of EmvL2.
        emvL2 = EmvL2.getInstance();
        // The isRegistered guard keeps a second registration of the same object away from
        // EventBus, which refuses duplicate subscribers.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Fire-and-forget: the request is only posted, and any reply arrives later as a separate event
     * handled by one of the onEventMainThread methods.
     */
    private void sendRequest(byte[] instruction, byte[] data) {
        RequestData requestData = new RequestData(instruction, data);
        EventBus.getDefault().post(requestData);
    }

    @Override
    /**
     * 下载或更新CAPK参数
     * @param operateCodeEnum 操作类型
     * @param data               密钥数据
     * @param listener           操作回调
     */
    public void loadPublicKey(OperateCodeEnum operateCodeEnum, byte[] data,
                              OnLoadEmvAttributeListener listener) {
        this.attributeListener = listener;
        byte[] instructionCodeBytes = PackageUtils.CMD_TERMINAL_SET_PUBLIC_KEY;
        // pboc type 1 means the local kernel; any other nonzero type means a device command; type
        // 0 falls back to checking the connected machine.
        if ( ConnSession.getInstance().getPbocType() != 0 ) {
            if ( 1 == ConnSession.getInstance().getPbocType() ) {
                updatePublicKeyDirect(operateCodeEnum, data);
            } else {
                sendPublicKeyCommand(operateCodeEnum, data, instructionCodeBytes);
            }
        } else {
            if ( ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S ) {
                updatePublicKeyDirect(operateCodeEnum, data);
            } else {
                sendPublicKeyCommand(operateCodeEnum, data, instructionCodeBytes);
            }
        }
    }

    /**
     * Reports through attributeListener before loadPublicKey returns. A kernel result of 1 is
     * SUCCESS and anything else OTHER_ERROR. READ_ALL and READ_ONE reach the default branch, since
     * the kernel path offers no read, and ADD_ONE needs non-null data because data.length is read
     * without a check.
     */
    private void updatePublicKeyDirect(OperateCodeEnum operateCodeEnum, byte[] data) {
        switch (operateCodeEnum) {
            case CLEAN_ALL:
                // The return value of delAllCapk is not inspected, so CLEAN_ALL always reports
                // SUCCESS here.
                emvL2.delAllCapk();
                attributeListener.onUpdatePublicKey(LoadEmvAttributeEnum.SUCCESS, null);
                break;
            case ADD_ONE:
                int res = emvL2.setCapk(data, data.length);

                if (res == 1) {
                    attributeListener.onUpdatePublicKey(LoadEmvAttributeEnum.SUCCESS, null);
                } else {
                    attributeListener.onUpdatePublicKey(LoadEmvAttributeEnum.OTHER_ERROR, null);
                }

                break;
            case DELETE_ONE:
                // Only DELETE_ONE checks for null data and reports PARAMETER_ERROR instead of
                // calling the kernel.
                if (data != null) {
                    res = emvL2.delOneCapk(data, data.length);

                    if (res == 1) {
                        attributeListener.onUpdatePublicKey(LoadEmvAttributeEnum.SUCCESS, null);
                    } else {
                        attributeListener.onUpdatePublicKey(LoadEmvAttributeEnum.OTHER_ERROR, null);
                    }
                } else {
                    attributeListener.onUpdatePublicKey(LoadEmvAttributeEnum.PARAMETER_ERROR, null);
                }

                break;
            default:
                attributeListener.onUpdatePublicKey(LoadEmvAttributeEnum.OTHER_ERROR, null);
                break;
        }
    }

    /**
     * Encodes the operation as sub-command byte 1 to 5 in the order CLEAN_ALL, ADD_ONE,
     * DELETE_ONE, READ_ALL, READ_ONE, followed by the key data. The listener is not called here;
     * the reply comes back under SET_PUBLIC_KEY in onEventMainThread(APIResultEntity).
     */
    private void sendPublicKeyCommand(OperateCodeEnum operateCodeEnum, byte[] data,
                                      byte[] instructionCodeBytes) {
        EmvByteUtil emvByteUtil = null;
        switch (operateCodeEnum) {
            case CLEAN_ALL:
                // CLEAN_ALL and READ_ALL carry no key bytes, so an empty array is passed in place
                // of the caller's data.
                emvByteUtil = new EmvByteUtil((byte) 1,
                        new byte[0]);
                break;
            case ADD_ONE:
                emvByteUtil = new EmvByteUtil((byte) 2, data);
                break;
            case DELETE_ONE:
                emvByteUtil = new EmvByteUtil((byte) 3, data);
                break;
            case READ_ALL:
                emvByteUtil = new EmvByteUtil((byte) 4,
                        new byte[0]);
                break;
            case READ_ONE:
                emvByteUtil = new EmvByteUtil((byte) 5, data);
                break;
            default:
                break;
        }

        // An operation outside the five cases leaves emvByteUtil null, and the request is then
        // posted with a null payload.
        byte[] dataBytes = emvByteUtil != null ? emvByteUtil.toBytes() : null;
        sendRequest(instructionCodeBytes, dataBytes);
    }

    @Override
    /**
     * 下载或更新AID参数
     * @param operateCodeEnum 操作类型
     * @param data          AID数据
     * @param listener      操作回调
     */
    public void loadAID(OperateCodeEnum operateCodeEnum, byte[] data,
                        OnLoadEmvAttributeListener listener) {
        this.attributeListener = listener;
        byte[] instructionCodeBytes = PackageUtils.CMD_TERMINAL_SET_AID;

        if ( ConnSession.getInstance().getPbocType() != 0 ) {
            if ( 1 == ConnSession.getInstance().getPbocType() ) {
                updateAidDirect(operateCodeEnum, data);
            } else {
                sendAidCommand(operateCodeEnum, data, instructionCodeBytes);
            }
        } else {
            if ( ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S ) {
                updateAidDirect(operateCodeEnum, data);
            } else {
                sendAidCommand(operateCodeEnum, data, instructionCodeBytes);
            }
        }
    }

    /**
     * Same rules as updatePublicKeyDirect but for AIDs: kernel result 1 is SUCCESS, CLEAN_ALL
     * always reports SUCCESS, reads fall to OTHER_ERROR, and only DELETE_ONE tolerates null data.
     */
    private void updateAidDirect(OperateCodeEnum operateCodeEnum, byte[] data) {
        switch (operateCodeEnum) {
            case CLEAN_ALL:
                emvL2.delAllAid();
                attributeListener.onUpdateAID(LoadEmvAttributeEnum.SUCCESS, null);
                break;
            case ADD_ONE:
                int res = emvL2.setAid(data, data.length);

                if (1 == res) {
                    attributeListener.onUpdateAID(LoadEmvAttributeEnum.SUCCESS, null);
                } else {
                    attributeListener.onUpdateAID(LoadEmvAttributeEnum.OTHER_ERROR, null);
                }

                break;
            case DELETE_ONE:
                if (data != null) {
                    res = emvL2.delOneAid(data, data.length);

                    if (res == 1) {
                        attributeListener.onUpdateAID(LoadEmvAttributeEnum.SUCCESS, null);
                    } else {
                        attributeListener.onUpdateAID(LoadEmvAttributeEnum.OTHER_ERROR, null);
                    }
                } else {
                    attributeListener.onUpdateAID(LoadEmvAttributeEnum.PARAMETER_ERROR, null);
                }

                break;
            default:
                attributeListener.onUpdateAID(LoadEmvAttributeEnum.OTHER_ERROR, null);
                break;
        }
    }

    /**
     * Uses the same sub-command bytes 1 to 5 as the public-key command; the reply is dispatched
     * under SET_AID.
     */
    private void sendAidCommand(OperateCodeEnum operateCodeEnum, byte[] data,
                                byte[] instructionCodeBytes) {
        EmvByteUtil emvByteUtil = null;
        switch (operateCodeEnum) {
            case CLEAN_ALL:
                emvByteUtil = new EmvByteUtil((byte) 1, new byte[0]);
                break;
            case ADD_ONE:
                emvByteUtil = new EmvByteUtil((byte) 2, data);
                break;
            case DELETE_ONE:
                emvByteUtil = new EmvByteUtil((byte) 3, data);
                break;
            case READ_ALL:
                emvByteUtil = new EmvByteUtil((byte) 4, new byte[0]);
                break;
            case READ_ONE:
                emvByteUtil = new EmvByteUtil((byte) 5, data);
                break;
            default:
                break;
        }

        byte[] dataBytes = emvByteUtil != null ? emvByteUtil.toBytes() : null;
        sendRequest(instructionCodeBytes, dataBytes);
    }

    @Override
    /**
     * 设置EMV内核参数
     * @param tag                EMV参数对应的tag
     * @param data               EMV参数信息
     * @param listener           操作回调
     */
    public void setTlv(byte[] tag, byte[] data,
                       OnLoadEmvAttributeListener listener) {
        this.attributeListener = listener;
        byte[] instructionCodeBytes = PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE;
        // The length is a single byte cast from data.length, so only its low 8 bits are kept and
        // data must be 255 bytes or fewer for the length to match the value.
        byte[] lengthBytes = {(byte) data.length};
        // Builds a tag, length, value block. For a 2-byte tag with 3 data bytes the array is 6
        // bytes: tag at 0 and 1, length 3 at 2, value at 3 to 5.
        byte[] dataBytesOfServer = new byte[tag.length + lengthBytes.length + data.length];
        System.arraycopy(tag, 0, dataBytesOfServer, 0, tag.length);
        System.arraycopy(lengthBytes, 0, dataBytesOfServer, tag.length, lengthBytes.length);
        System.arraycopy(data, 0, dataBytesOfServer, tag.length + lengthBytes.length, data.length);

        if ( ConnSession.getInstance().getPbocType() != 0 ) {
            if ( 1 == ConnSession.getInstance().getPbocType() ) {
                setTlvDirect(dataBytesOfServer);
            } else {
                sendSetTlvCommand(instructionCodeBytes, dataBytesOfServer);
            }
        } else {
            if ( ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S ) {
                setTlvDirect(dataBytesOfServer);
            } else {
                sendSetTlvCommand(instructionCodeBytes, dataBytesOfServer);
            }
        }
    }

    /**
     * The kernel takes the whole tag, length, value block; result 1 is SUCCESS and anything else
     * OTHER_ERROR, reported before setTlv returns.
     */
    private void setTlvDirect(byte[] data) {
        int res = emvL2.setTerminalAttribute(data, data.length);

        if (1 == res) {
            attributeListener.onSetTlv(LoadEmvAttributeEnum.SUCCESS);
        } else {
            attributeListener.onSetTlv(LoadEmvAttributeEnum.OTHER_ERROR);
        }
    }

    /**
     * Prefixes the block with the first two bytes of int2BCDByteArray for its length, so a 6-byte
     * block becomes an 8-byte payload. The reply arrives as a SetTlvResultEntity event.
     */
    private void sendSetTlvCommand(byte[] instructionCodeBytes, byte[] dataBytesOfServer) {
        byte[] dataLenAndDataByte = new byte[dataBytesOfServer.length + 2];
        byte[] lengthByte = ByteUtils.int2BCDByteArray(dataBytesOfServer.length);
        dataLenAndDataByte[0] = lengthByte[0];
        dataLenAndDataByte[1] = lengthByte[1];
        System.arraycopy(dataBytesOfServer, 0, dataLenAndDataByte, 2, dataBytesOfServer.length);
        sendRequest(instructionCodeBytes, dataLenAndDataByte);
    }

    @Override
    public void getTlv(byte[] tag,
                       OnLoadEmvAttributeListener listener) {
        this.attributeListener = listener;
        byte[] instructionCodeBytes = PackageUtils.CMD_TERMINAL_GET_ATTRIBUTE;

        // No kernel read exists, so both direct cases answer OTHER_ERROR at once and send nothing.
        if ( ConnSession.getInstance().getPbocType() != 0 ) {
            if ( 1 == ConnSession.getInstance().getPbocType() ) {
                attributeListener.onGetTlv(LoadEmvAttributeEnum.OTHER_ERROR, null);
            } else {
                sendGetTlvCommand(instructionCodeBytes, tag);
            }
        } else {
            if ( ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S ) {
                LogUtils.error("K100暂未提供该接口.");
                attributeListener.onGetTlv(LoadEmvAttributeEnum.OTHER_ERROR, null);
            } else {
                sendGetTlvCommand(instructionCodeBytes, tag);
            }
        }
    }

    /**
     * Payload is the two length bytes followed by the tag; the value comes back under
     * GET_TERMINAL_ATTRIBUTE with state 0.
     */
    private void sendGetTlvCommand(byte[] instructionCodeBytes, byte[] tag) {
        byte[] dataLenAndDataByte = new byte[tag.length + 2];
        byte[] lengthByte = ByteUtils.int2BCDByteArray(tag.length);
        dataLenAndDataByte[0] = lengthByte[0];
        dataLenAndDataByte[1] = lengthByte[1];
        System.arraycopy(tag, 0, dataLenAndDataByte, 2, tag.length);
        sendRequest(instructionCodeBytes, dataLenAndDataByte);
    }

    @Override
    /**
     * 发起EMV交易流程
     *
     * @param emvAttributeParam    发起EMV交易流程的参数
     * @param listener             接口回调
     */
    public void startEmvProcess(EmvAttributeEntity emvAttributeParam, OnEmvProcessListener listener) {
        this.processListener = listener;

        // Same routing as the configuration calls: direct runs the kernel in this thread,
        // otherwise a PBOC or QPBOC command is sent.
        if ( ConnSession.getInstance().getPbocType() != 0 ) {
            if ( 1 == ConnSession.getInstance().getPbocType() ) {
                startEmvDirect(emvAttributeParam);
            } else {
                startEmvPboc(emvAttributeParam);
            }
        } else {
            if ( ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                startEmvDirect(emvAttributeParam);
            } else {
                startEmvPboc(emvAttributeParam);
            }
        }
    }

    /**
     * Runs the whole kernel transaction synchronously in the caller's thread. While startEmv runs,
     * the kernel calls fetcher, which can block up to 60 seconds per card exchange, and
     * l2Listener. The returned bytes are wrapped and delivered to processListener before this
     * method returns.
     */
    private void startEmvDirect(EmvAttributeEntity emvAttributeParam) {
        String pathFile = "";
        pathFile = Environment.getExternalStorageDirectory().getAbsolutePath();
        LogUtils.debug("path:{}", pathFile+"/emv/k100");
        // The kernel is pointed at the emv/k100 folder under external storage before every start.
        emvL2.setAppId(pathFile+ "/emv/k100");
        LogUtils.debug("mEmvFetchDataHandler:{},\n mEmvL2ProcessListener:{}",
                fetcher, l2Listener);
        byte[] result = emvL2.startEmv(emvAttributeParam.getTlv(), emvAttributeParam.getTlv().length,
                emvAttributeParam.isRf(), emvAttributeParam.getTEK2_TEXT(),
                fetcher, l2Listener);
        ICCardEntity iccardEntity = new ICCardEntity(result);
        processListener.onEmvProcessResult(iccardEntity);
    }

    private void startEmvPboc(EmvAttributeEntity emvAttributeParam) {
        byte[] instructionCodeBytes;

        // isRf selects the contactless QPBOC command; otherwise the contact PBOC command is used.
        if(emvAttributeParam.isRf()) {//qpboc
            instructionCodeBytes = PackageUtils.CMD_PBOC_START_QPBOC_OPTION;
        } else {//pboc
            instructionCodeBytes = PackageUtils.CMD_PBOC_START_PBOC_OPTION;
        }
        AutoIncreaseBuffer autoIncreaseBuffer = new AutoIncreaseBuffer();
        byte[] dataBytesOfServer = emvAttributeParam.getTlv();
        autoIncreaseBuffer.write(dataBytesOfServer);
        // Writes tag 9A, the EMV transaction date, after the caller's TLV data; the six yyMMdd
        // digits become three bytes whose hex digits equal the date digits.
        TlvUtils.getTLVData(autoIncreaseBuffer, "9a",
                ByteUtils.hexString2ByteArray(new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date())));
        // Writes tag 9F21, the EMV transaction time: at 14:05:09 the string 140509 becomes bytes
        // 14 05 09.
        TlvUtils.getTLVData(autoIncreaseBuffer, "9f21",
                ByteUtils.hexString2ByteArray(new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date())));
        dataBytesOfServer = autoIncreaseBuffer.toByteArray();
        // Two length bytes then the TLV data. The transaction result returns later as an EmvResult
        // event, not from this call.
        byte[] dataLenAndDataByte = new byte[dataBytesOfServer.length + 2];
        byte[] lengthByte = ByteUtils.int2BCDByteArray(dataBytesOfServer.length);
        dataLenAndDataByte[0] = lengthByte[0];
        dataLenAndDataByte[1] = lengthByte[1];
        System.arraycopy(dataBytesOfServer, 0, dataLenAndDataByte, 2, dataBytesOfServer.length);

        sendRequest(instructionCodeBytes, dataLenAndDataByte);
    }

    @Override
    /**
     * 接收联机结果,进行联机处理
     *
     * @param emvOnlineEntity    联机结果参数
     * @param listener           接口回调
     */
    public void onICCardWriteback(EmvOnlineEntity emvOnlineEntity,
                                  OnCardWritebackListener listener) {
        this.writebackListener = listener;

        // The direct path gives the second-authorization result synchronously, while the device
        // path waits for an ICCardWriteResultEntity event.
        if ( ConnSession.getInstance().getPbocType() != 0 ) {
            if ( 1 == ConnSession.getInstance().getPbocType() ) {
                writebackDirect(emvOnlineEntity);
            } else {
                sendSecondAuthCommand(emvOnlineEntity);
            }
        } else {
            if ( ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                    || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                writebackDirect(emvOnlineEntity);
            } else {
                sendSecondAuthCommand(emvOnlineEntity);
            }
        }
    }

    /**
     * The same two-byte length prefix used for the device command is kept for secondAuthorize. The
     * kernel's reply is logged and passed on only if a listener is set.
     */
    private void writebackDirect(EmvOnlineEntity emvOnlineEntity) {
        byte[] dataBytesOfServer = emvOnlineEntity.getTLVData();
        byte[] dataLenAndDataByte = new byte[dataBytesOfServer.length + 2];
        byte[] lengthByte = ByteUtils.int2BCDByteArray(dataBytesOfServer.length);
        dataLenAndDataByte[0] = lengthByte[0];
        dataLenAndDataByte[1] = lengthByte[1];
        System.arraycopy(dataBytesOfServer, 0, dataLenAndDataByte, 2, dataBytesOfServer.length);
        byte[] secondAuthData = emvL2.secondAuthorize(dataLenAndDataByte, dataLenAndDataByte.length);
        LogUtils.debug("secondAuthData: {}", ByteUtils.byteArray2HexString(secondAuthData));

        if (null != writebackListener) {
            LogUtils.debug("send secondAuthData to Caller by CallBack!");
            ICCardWriteResultEntity entity = new ICCardWriteResultEntity(secondAuthData);
            writebackListener.onEmvICCardWriteback(entity);
        }
    }

    /**
     * Frames the online-result TLV with a two-byte length in front and posts it; the matching
     * reply is handled by onEventMainThread(ICCardWriteResultEntity).
     */
    private void sendSecondAuthCommand(EmvOnlineEntity emvOnlineEntity) {
        byte[] instructionCodeBytes;
        instructionCodeBytes = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;

        byte[] dataBytesOfServer = emvOnlineEntity.getTLVData();
        byte[] dataLenAndDataByte = new byte[dataBytesOfServer.length + 2];
        byte[] lengthByte = ByteUtils.int2BCDByteArray(dataBytesOfServer.length);
        dataLenAndDataByte[0] = lengthByte[0];
        dataLenAndDataByte[1] = lengthByte[1];
        System.arraycopy(dataBytesOfServer, 0, dataLenAndDataByte, 2, dataBytesOfServer.length);
        sendRequest(instructionCodeBytes, dataLenAndDataByte);
    }

    /**
     * Device replies for the three attribute commands share one mapping: state 0 is SUCCESS with
     * the reply data, 1 is PARAMETER_ERROR, 3 is OTHER_ERROR. Any other state, and any other
     * instruction, is dropped with no callback, so the caller hears nothing.
     */
    public void onEventMainThread(APIResultEntity resultEntity) {
        LogUtils.debug("onReceive APIResultEntity.");
        if (null != resultEntity) {
            switch (resultEntity.getInstruction()) {
                case SET_PUBLIC_KEY:
                    switch (resultEntity.getState()) {
                        case 0:
                            if (null != attributeListener) {
                                attributeListener
                                        .onUpdatePublicKey(LoadEmvAttributeEnum.SUCCESS,
                                                resultEntity.getData());
                            }

                            break;
                        case 1:
                            if (null != attributeListener) {
                                attributeListener
                                        .onUpdatePublicKey(LoadEmvAttributeEnum.PARAMETER_ERROR,
                                                null);
                            }

                            break;
                        case 3:
                            if (null != attributeListener) {
                                attributeListener
                                        .onUpdatePublicKey(LoadEmvAttributeEnum.OTHER_ERROR, null);
                            }

                            break;
                        default:
                            break;
                    }

                    break;
                case SET_AID:
                    switch (resultEntity.getState()) {
                        case 0:
                            if (null != attributeListener) {
                                attributeListener.onUpdateAID(LoadEmvAttributeEnum.SUCCESS,
                                        resultEntity.getData());
                            }

                            break;
                        case 1:
                            if (null != attributeListener) {
                                attributeListener.onUpdateAID(LoadEmvAttributeEnum.PARAMETER_ERROR,
                                        null);
                            }

                            break;
                        case 3:
                            if (null != attributeListener) {
                                attributeListener.onUpdateAID(LoadEmvAttributeEnum.OTHER_ERROR,
                                        null);
                            }

                            break;
                        default:
                            break;
                    }

                    break;
                case GET_TERMINAL_ATTRIBUTE:
                    switch (resultEntity.getState()) {
                        case 0:
                            if (null != attributeListener) {
                                attributeListener.onGetTlv(LoadEmvAttributeEnum.SUCCESS,
                                        resultEntity.getData());
                            }

                            break;
                        case 1:
                            if (null != attributeListener) {
                                attributeListener.onGetTlv(LoadEmvAttributeEnum.PARAMETER_ERROR,
                                        null);
                            }

                            break;
                        case 3:
                            if (null != attributeListener) {
                                attributeListener.onGetTlv(LoadEmvAttributeEnum.OTHER_ERROR,
                                        null);
                            }

                            break;
                        default:
                            break;
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same state mapping as the other attribute replies (0, 1, 3), with no data passed back; other
     * states get no callback.
     */
    public void onEventMainThread(SetTlvResultEntity resultEntity) {
        LogUtils.debug("onReceive ResultEntity.");
        if (null != resultEntity) {
            switch (resultEntity.getState()) {
                case 0:
                    if (null != attributeListener) {
                        attributeListener.onSetTlv(LoadEmvAttributeEnum.SUCCESS);
                    }

                    break;
                case 1:
                    if (null != attributeListener) {
                        attributeListener.onSetTlv(LoadEmvAttributeEnum.PARAMETER_ERROR);
                    }

                    break;
                case 3:
                    if (null != attributeListener) {
                        attributeListener.onSetTlv(LoadEmvAttributeEnum.OTHER_ERROR);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Device-path result of startEmvPboc; the response bytes are wrapped the same way as
     * startEmvDirect's kernel result.
     */
    public void onEventMainThread(EmvResult emvResult) {
        LogUtils.debug("onReceive EmvResult.");
        if (null != processListener) {
            ICCardEntity iccardEntity = new ICCardEntity(emvResult.getResponse());
            processListener.onEmvProcessResult(iccardEntity);
        }
    }

    public void onEventMainThread(ICCardWriteResultEntity icCardWriteResultEntity) {
        LogUtils.debug("onReceive ICCardWriteResult.");
        if (null != writebackListener) {
            writebackListener.onEmvICCardWriteback(icCardWriteResultEntity);
        }
    }

    /**
     * Payload layout: slot byte, two length bytes, APDU, two length bytes, extra data. For a
     * 5-byte APDU and 2 extra bytes the array is 12 bytes: APDU at 3 to 7, second length at 8 and
     * 9, extra at 10 and 11. Both lengths must not exceed their arrays.
     */
    public void requestSendApduEx(int nSlot, byte[] pApduInfo, int nApduInfoLen, byte[] pApduInfoEx,
                                  int nApduInfoExLen) {
        byte[] instructionCodeBytes = PackageUtils.CMD_ICC_SEND_APDU;
        byte[] apduBytesOfProtocol = new byte[3 + nApduInfoLen + 2 + nApduInfoExLen];
        apduBytesOfProtocol[0] = (byte) (nSlot);
        byte[] lengthBytes1 = ByteUtils.int2BCDByteArray(nApduInfoLen);
        apduBytesOfProtocol[1] = lengthBytes1[0];
        apduBytesOfProtocol[2] = lengthBytes1[1];
        System.arraycopy(pApduInfo, 0, apduBytesOfProtocol, 3, nApduInfoLen);
        byte[] lengthBytes2 = ByteUtils.int2BCDByteArray(nApduInfoExLen);
        apduBytesOfProtocol[3 + nApduInfoLen] = lengthBytes2[0];
        apduBytesOfProtocol[3 + nApduInfoLen + 1] = lengthBytes2[1];
        System.arraycopy(pApduInfoEx, 0, apduBytesOfProtocol, 3 + nApduInfoLen + 1 + 1, nApduInfoExLen);
        sendRequest(instructionCodeBytes, apduBytesOfProtocol);
    }

    /**
     * The track request carries no data; the reply comes back as an IcTrackInfoEntity event.
     */
    public void requestIcTrack() {
        byte[] instructionCodeBytes;
        instructionCodeBytes = PackageUtils.CMD_CARD_IC_TRACK;
        byte[] apduBytesOfProtocol = new byte[0];
        sendRequest(instructionCodeBytes, apduBytesOfProtocol);
    }

    /**
     * Turns the kernel's blocking data requests into an EventBus request and reply. It subscribes
     * only while waiting, so replies arriving outside an exchange are not delivered to it. Its
     * single latch and result mean that only one exchange may be outstanding.
     */
    private class CardDataFetcher implements EmvL2.EmvFetchDataHandler {

        /**
         * Non-null only while a caller is waiting; the event handlers use that to tell a live
         * exchange from a late reply.
         */
        private CountDownLatch latch;
        private byte[] result = null;

        @Override
        public byte[] sendApdu(byte[] pApduInfo) {
            int nSlot = 0;
            // The first two input bytes go to the extra field and the rest is the APDU: 7 input
            // bytes give 2 extra and a 5-byte APDU. Input shorter than 2 bytes makes copyOfRange
            // throw IllegalArgumentException.
            byte[] pApduInfoEx = Arrays.copyOf(pApduInfo, 2);
            pApduInfo = Arrays.copyOfRange(pApduInfo, 2, pApduInfo.length);
            result = null;
            // Subscribing and creating the latch before the request is sent lets a fast reply find
            // a live latch.
            EventBus.getDefault().register(CardDataFetcher.this);

            latch = new CountDownLatch(1);
            requestSendApduEx(nSlot, pApduInfo, pApduInfo.length, pApduInfoEx, pApduInfoEx.length);
            try {
                // Blocks until a response event arrives, for at most 60 seconds, as long as the
                // request session waits for one device reply. On timeout or interruption null is
                // returned, which the kernel takes as a failed exchange.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the latch makes the handlers ignore a reply that arrives after a timeout
            // instead of counting down a stale latch.
            latch = null;
            EventBus.getDefault().unregister(CardDataFetcher.this);
            // result is cleared before each exchange, so no earlier exchange's bytes are returned.
            return result;
        }

        @Override
        public byte[] fetchIcTrackInfo() {
            // Same register, wait and unregister pattern as sendApdu, here for the IC track data;
            // the result is null on timeout or a failed track reply.
            EventBus.getDefault().register(CardDataFetcher.this);
            latch = new CountDownLatch(1);
            result = null;

            requestIcTrack();

            try {
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            latch = null;

            EventBus.getDefault().unregister(CardDataFetcher.this);
            return result;
        }

        /**
         * Runs on an EventBus background thread. Storing result before countDown makes the value
         * visible to the waiting thread, because CountDownLatch orders the write before await
         * returns.
         */
        public void onEventBackgroundThread(ApduResultEntity event) {
            LogUtils.debug("mController:{}", latch);
            if (latch == null) {
                return;
            }
            result = event.getRespondData();
            latch.countDown();
        }

        public void onEventBackgroundThread(IcTrackInfoEntity event) {
            LogUtils.debug("mController:{}", latch);
            if (latch == null) {
                return;
            }
            // Result is set only on success with a track other than "0000"; otherwise it stays
            // null and the waiter is still released.
            if (event.hasSuccess() && !event.getTrack().equals("0000"))
                result = ByteUtils.hexString2ByteArray(event.getTrack());
            latch.countDown();
        }

    }

    /**
     * Answers each kernel prompt at once with a fixed value and never consults processListener, so
     * the direct transaction runs without user interaction.
     */
    private EmvL2.OnEmvL2Listener l2Listener = new EmvL2.OnEmvL2Listener() {
        @Override
        public void onRequestAmount() {
            // Always reports an amount of twelve zero digits.
            emvL2.onSetRequestAmountResponse("000000000000");
        }

        @Override
        public void onSelApp(AppInfo appInfo) {
            // Always answers application selection with 1.
            emvL2.onSetSelAppResponse(1);
        }

        @Override
        public void onConfirmEcSwitch() {
            emvL2.onSetConfirmEcSwitchResponse(false);
        }

        @Override
        public void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo) {
            emvL2.onSetConfirmCardNoResponse(true);
        }

        @Override
        public void onCardHolderInputPin(InputPwdInfo inputPwdInfo) {
            emvL2.onSetPinInputResponse(true, false);
        }

        @Override
        public void onCertVerify(CerInfo cerInfo) {
            emvL2.onSetCertVerifyResponse(true);
        }

        @Override
        public void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo) {
            emvL2.onSetReadCardAgainResponse(true);
        }

        @Override
        public void onAfterFinalSelectedApp() {
            emvL2.onSetAfterFinalSelectedAppResponse(true);
        }

        @Override
        public void onPrompt(int i) {
            emvL2.onSetPromptResponse(true);
        }

        @Override
        public void onRemoveCard() {
            emvL2.onSetRemoveCardResponse();
        }
    };

    /**
     * These four handlers forward kernel prompt objects posted on the EventBus to processListener,
     * if one is set.
     */
    public void onEventMainThread(ConfirmCardNoInfo cardNoInfo) {
        if (processListener != null) {
            processListener.onConfirmCardNo(cardNoInfo.getCardNo());
        }
    }

    public void onEventMainThread(AppInfo appInfo) {
        if (processListener != null) {
            processListener.onSelApp(appInfo.getAppNameList(), appInfo.isFirstSelect());
        }
    }

    public void onEventMainThread(CerInfo cerInfo) {
        if (processListener != null) {
            processListener.onCertVerify(cerInfo.getCerName(), cerInfo.getCerNo());
        }
    }

    public void onEventMainThread(InputPwdInfo pwdInfo) {
        if (processListener != null) {
            // The first argument is true for every encryption-way value except 1, so 1 gives false
            // and 0 or 2 give true.
            processListener.onCardHolderInputPin(pwdInfo.getIccEncryptWay() != 1, pwdInfo.getPinTryCount());
        }
    }

}
