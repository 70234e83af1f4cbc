/*
 * Sends card, terminal and PBOC (the Chinese EMV standard) requests to an mPOS device by posting
 * command/body byte arrays on the greenrobot EventBus as RequestData. Three requests, PBOC start,
 * second authorisation and terminal parameters, can run on a local EmvL2 kernel instead.
 * ConnSession's PBOC type and connected machine decide which path is taken. On the local path the
 * kernel's prompts get fixed answers from emvListener. When the kernel needs card data,
 * EmvDataFetcher sends a device request over the bus and blocks until the matching reply event
 * arrives. A static subscriber shared by all instances is registered on the bus and receives the
 * caller's callback.
 */
package com.dorvovan.oaf.mpos;

import android.os.Environment;

import com.dorvovan.common.AutoIncreaseBuffer;
import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.TlvUtils;
import com.dorvovan.libpboc.EmvL2;
import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.oaf.apiv2.CallBackCardInterface;
import com.dorvovan.oaf.apiv2.RequestCardInterface;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.key.CalculationMAC;
import com.dorvovan.oaf.key.PbocAttribute;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class CardAPI implements RequestCardInterface {

    /**
     * Set by setCallback. The local-kernel paths use it to deliver results directly, and skip
     * delivery while it is null.
     */
    private CallBackCardInterface callback;

    private EmvDataFetcher fetchHandler;
    private EmvL2 emvL2;
    /**
     * Answers every kernel prompt at once with a fixed value so the local EMV flow runs without
     * user interaction. Each answer goes back through emvL2, so the kernel must already be the
     * instance running startEmv.
     */
    private EmvL2.OnEmvL2Listener emvListener = new EmvL2.OnEmvL2Listener() {
        @Override
        public void onRequestAmount() {
            // Twelve digits, all zero.
            emvL2.onSetRequestAmountResponse("000000000000");//0元
        }

        @Override
        public void onSelApp(AppInfo appInfos) {
            emvL2.onSetSelAppResponse(1);//选择appInfos中的第一个App,只存在一个App情况下，可使用此接口
        }

        @Override
        public void onConfirmEcSwitch() {
            emvL2.onSetConfirmEcSwitchResponse(false);//不进行电子现金金额通知
        }

        @Override
        public void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo) {
            emvL2.onSetConfirmCardNoResponse(true);//接受返回的卡号
        }

        @Override
        public void onCardHolderInputPin(InputPwdInfo inputPwdInfo) {
            // The arguments are in the order bypass, inputCanceled, the same as
            // onCardHolderInputPinResult below, so the PIN step is bypassed rather than cancelled.
            emvL2.onSetPinInputResponse(true, false);//不需要输入密码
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
     * Static, so every CardAPI shares one subscriber, and setCallback on any instance replaces its
     * callback for all of them.
     */
    private static CardEventSubscriber eventSubscriber;


    /**
     * Builds a new fetcher for each instance but creates the shared subscriber only once. It
     * registers the subscriber on the bus only if it is not already registered, so constructing
     * several instances does not register it twice.
     */
    public CardAPI() {

        if (emvL2 == null) {
            emvL2 = EmvL2.getInstance();
        }

        if (eventSubscriber == null) {
            eventSubscriber = new CardEventSubscriber();
        }

        fetchHandler = new EmvDataFetcher();

        LogUtils.debug("connect to machine type: {}",ConnSession.getInstance().getConnectMachine());
        // 监听服务
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(eventSubscriber)) {
            de.greenrobot.event.EventBus.getDefault().register(eventSubscriber);
        }
    }

    /**
     * 解除subscriber的注册，之前设置的callback仍然保留
     */
    public static void unRegister() {
        // After this call, the next constructor or non-null setCallback registers the subscriber
        // again.
        de.greenrobot.event.EventBus.getDefault().unregister(eventSubscriber);
    }

    /**
     * A null argument only unregisters the subscriber; this.callback keeps its earlier value, so
     * the local-kernel paths still report to it. A non-null argument is stored both here and in
     * the shared subscriber, and the subscriber is registered again if it was unregistered.
     */
    public void setCallback(CallBackCardInterface callback) {
        if (callback == null) {
            unRegister();
        }else{
            this.callback = callback;
            eventSubscriber.setCallback(callback);
            if (!de.greenrobot.event.EventBus.getDefault().isRegistered(eventSubscriber)) {
                de.greenrobot.event.EventBus.getDefault().register(eventSubscriber);
            }
        }
    }

    /**
     * 通过事件总线发送命令数据。
     */
    private void sendCommand(byte[] cmd, byte[] body) {
        // Returns right after posting; any device reply arrives later as a separate bus event, not
        // as a return value.
        de.greenrobot.event.EventBus.getDefault().post(new RequestData(cmd, body));
    }

    /**
     * 获取Icc状态
     */
    @Override
    public void requestIccState() {
        byte[] body = new byte[0];
        sendCommand(PackageUtils.CMD_ICC_GET_STATE, body);
    }

    /**
     * 对icc进行类型识别并上电。
     *
     * @param slot 0x01：接触式用户卡；0x02：SAM卡1；0x03：SAM卡2。
     * @param type 0x00：按照 emv 规范执行；0x01：按 pboc2.0 电器国密文件执行；0x02：按 pboc 金融文件执行。
     * @param flow 流程，以4字节发送
     */
    @Override
    public void requestPowerOnIcc(int slot, int type, int flow) {
        byte[] cmd = PackageUtils.CMD_ICC_POWER_ON;
        // Formats flow as two decimal digits after six zeros, giving eight hex characters and so
        // four bytes; flow = 12 gives "00000012", bytes 00 00 00 12. Only values 0 to 99 give
        // exactly eight characters.
        byte[] arrFlow = ByteUtils.hexString2ByteArray(String.format("000000%02d", flow));
        // Layout: slot (1), type (1), flow (4).
        byte[] body = new byte[1 + 1 + 4];
        body[0] = (byte) slot;
        body[1] = (byte) type;
        System.arraycopy(arrFlow, 0, body, 2, 4);

        sendCommand(cmd, body);
    }

    /**
     * icc 断电
     *
     * @param slot 0x01：接触式用户卡；0x02：SAM卡1；0x03：SAM卡2。
     */
    @Override
    public void requestPowerOffIcc(int slot) {
        byte[] body = {(byte) slot,};
        sendCommand(PackageUtils.CMD_ICC_POWER_OFF, body);
    }

    /**
     * 传入APDU数据包到接触式卡执行
     *
     * @param slot    0x01：接触式用户卡；0x02：SAM卡1；0x03：SAM卡2。
     * @param dataTlv APDU数据
     * @param apduLen APDU数据长度
     */
    @Override
    public void requestSendApdu(int slot, byte[] dataTlv, int apduLen) {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout: slot (1), two-byte length from int2BCDByteArray, then the APDU; apduLen = 5
        // gives an 8-byte body with the APDU at offset 3.
        byte[] body = new byte[1 + 2 + apduLen];
        byte[] arrApduLen = ByteUtils.int2BCDByteArray(apduLen);
        body[0] = (byte) slot;
        body[1] = arrApduLen[0];
        body[2] = arrApduLen[1];
        // dataTlv must hold at least apduLen bytes, or System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(dataTlv, 0, body, 3, apduLen);
        sendCommand(cmd, body);
    }

    /**
     * 检卡
     *
     * @param CardType 0x00：无卡；0x01：磁卡；0x02：IC卡；0x04：RF卡（同时支持M1、CPU卡）。
     * @param timeout  检卡超时时间（单位s）
     * @param readFlag 0x00：M1只返回ID号，单命令方式返回数据；
     *                 0x01：FeliCa出数据，单命令方式返回数据；
     *                 0x02：M1只返回ID号，流程方式返回数据；
     *                 0x03：FeliCa出数据，流程方式返回数据。
     * @param addition 0x00：无附加功能；0x01：M1杀死其他感应区内同类卡片；
     */
    @Override
    public void requestCheckCard(int CardType, int timeout, int readFlag, int addition) {
        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        // The cast keeps the low 16 bits of timeout, split into two bytes that sit between the
        // card type and readFlag in the 5-byte body.
        byte[] arrTimeout = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] body = {(byte) CardType, arrTimeout[0], arrTimeout[1], (byte) readFlag, (byte) addition};

        sendCommand(cmd, body);
    }

    @Override
    public void requestCheckCard(int CardType, int timeout, int readFlag, int addition, byte[] paypassData) {
        // Same five header bytes as the overload above, plus one length byte and the PayPass data.
        // A null paypassData throws NullPointerException here.
        int payPassDataLen = 6 + paypassData.length;

        byte[] cmd = PackageUtils.CMD_CARD_CHECK;
        byte[] arrTimeout = ByteUtils.short2ByteArrayHigh((short) timeout);
        byte[] body = new byte[payPassDataLen];
        body[0] = (byte) CardType;
        body[1] = arrTimeout[0];
        body[2] = arrTimeout[1];
        body[3] = (byte) readFlag;
        body[4] = (byte) addition;
        // Only the second of the two length bytes is sent, so the length field here is one byte
        // wide.
        body[5] = ByteUtils.int2BCDByteArray(paypassData.length)[1];
        System.arraycopy(paypassData, 0, body, 6, paypassData.length);
        sendCommand(cmd, body);
    }

    /**
     * 关闭检测卡片流程
     *
     * @param command 0x00：无卡；0x01：磁卡；0x02：IC卡；0x04：RF卡（同时支持M1、CPU卡）。
     */
    @Override
    public void requestCloseCheckCard(int command) {
        byte[] body = {(byte) command,};
        sendCommand(PackageUtils.CMD_CARD_CLOSE, body);
    }

    /**
     * 提供电子现金交易
     *
     * @param attribute the attribute
     */
    @Override
    public void requestPbocStartOption(StartPbocOptionAttribute attribute) {
        // PBOC type 0 picks the local kernel only for K100 and K100S and sends the command to the
        // device otherwise. Type 1 always uses the local kernel, and any other value always sends.
        // The two methods below use the same dispatch.
        switch (ConnSession.getInstance().getPbocType()){
            case 0: // 判断类型
                if(ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S){
                    startEmvOnDevice(attribute);
                }else{
                    sendStartPbocOption(attribute);
                }
                break;
            case 1: // 本地
                startEmvOnDevice(attribute);
                break;
            default:
                sendStartPbocOption(attribute);
                break;
        }
    }
    private void startEmvOnDevice(StartPbocOptionAttribute attribute){
        // The kernel's app id is the "emv/k100" directory under external storage.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        LogUtils.debug("path:{}", path + "/emv/k100");
        emvL2.setAppId(path + "/emv/k100");

        // Runs synchronously: during this call the kernel calls emvListener and fetchHandler, and
        // each fetch can block up to 60 seconds for a device reply, so the calling thread is held
        // for the whole transaction.
        byte[] result = emvL2.startEmv(attribute.getTlv(), attribute.getTlv().length, attribute.isRf(), attribute.getTEK2_TEXT(), fetchHandler, emvListener);
        // On this path the result reaches the caller only through the callback; with no callback
        // it is dropped.
        if(callback != null){
            callback.onReceivePbocStartOption(result);
        }
    }

    private void sendStartPbocOption(StartPbocOptionAttribute attribute){
        byte[] cmd;
        byte[] body;
        cmd = PackageUtils.CMD_PBOC_START_PBOC_OPTION;

        byte[] tlv = attribute.getTlv();
        // Layout: two-byte length from int2BCDByteArray, then the TLV; a 10-byte TLV gives a
        // 12-byte body.
        body = new byte[2 + tlv.length];
        byte[] bArr = ByteUtils.int2BCDByteArray(tlv.length);
        body[0] = bArr[0];
        body[1] = bArr[1];
        System.arraycopy(tlv, 0, body, 2, tlv.length);

        sendCommand(cmd, body);
    }

    @Override
    public void requestPbocSecondAuthorize(byte[] tlv) {
        PbocAttribute attribute = new PbocAttribute(tlv);
        switch (ConnSession.getInstance().getPbocType()){
            case 0: // 判断类型
                if(ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S){
                    secondAuthorizeOnDevice(attribute);
                }else{
                    sendSecondAuthorize(attribute);
                }
                break;
            case 1: // 本地
                secondAuthorizeOnDevice(attribute);
                break;
            default:
                sendSecondAuthorize(attribute);
                break;
        }


    }

    private void secondAuthorizeOnDevice(PbocAttribute attribute){
        byte[] tlv = attribute.getTlv();
        // The local kernel receives the same length-prefixed layout as the device command, and the
        // length passed in counts the two prefix bytes; a 10-byte TLV is passed as 12.
        byte[] tlvWithLen = new byte[2+tlv.length];
        byte[] bArr = ByteUtils.int2BCDByteArray(tlv.length);
        tlvWithLen[0] = bArr[0];
        tlvWithLen[1] = bArr[1];
        System.arraycopy(tlv, 0, tlvWithLen, 2, tlv.length);

        byte[] secondAuthData = emvL2.secondAuthorize(tlvWithLen, tlvWithLen.length);
        LogUtils.debug("secondAuthData: {}", ByteUtils.byteArray2HexString(secondAuthData));
        if(callback != null){
            LogUtils.debug("send secondAuthData to Caller by CallBack!");
            callback.onReceivePbocSecondAuthorize(secondAuthData);
        }
    }

    private void sendSecondAuthorize(PbocAttribute attribute){
        byte[] cmd;
        byte[] body;
        cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;

        byte[] tlv = attribute.getTlv();
        body = new byte[2 + tlv.length];
        byte[] bArr = ByteUtils.int2BCDByteArray(tlv.length);
        body[0] = bArr[0];
        body[1] = bArr[1];

        System.arraycopy(tlv, 0, body, 2, tlv.length);
        sendCommand(cmd, body);
    }

    /**
     * 终止EMV过程
     *
     * @param emv 终止参数
     */
    @Override
    public void requestPbocEndOption(int emv) {
        byte[] cmd;
        byte[] body;
        cmd = PackageUtils.CMD_PBOC_END_PBOC_OPTION;

        // One byte: the termination parameter.
        body = new byte[1];
        body[0] = (byte) emv;
        sendCommand(cmd, body);
    }

    /**
     * 开放式快速支付请求
     *
     * @param attribute the attribute
     */
    @Override
    public void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute attribute) {
        byte[] cmd;
        byte[] body;
        cmd = PackageUtils.CMD_PBOC_START_QPBOC_OPTION;

        // 基础数据
        byte[] tlv = attribute.getTlv();

        // Copies the caller's TLV first, then appends tag 9A (transaction date, yyMMdd) and tag
        // 9F21 (transaction time, HHmmss). Each six-digit string is parsed as hex, so its digits
        // become three bytes of paired nibbles.
        AutoIncreaseBuffer aBuffer = new AutoIncreaseBuffer();
        aBuffer.write(tlv);

        // 日期、时间
        String dateStr = new SimpleDateFormat("yyMMdd", Locale.getDefault()).format(new Date());
        TlvUtils.getTLVData(aBuffer, "9a", ByteUtils.hexString2ByteArray(dateStr));

        String timeStr = new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date());
        TlvUtils.getTLVData(aBuffer, "9f21", ByteUtils.hexString2ByteArray(timeStr));

        // The length prefix below is computed from this combined buffer, so it includes the two
        // appended tags.
        byte[] finalTlv = aBuffer.toByteArray();

        // 载荷
        body = new byte[2 + finalTlv.length];
        byte[] bArr = ByteUtils.int2BCDByteArray(finalTlv.length);
        body[0] = bArr[0];
        body[1] = bArr[1];
        System.arraycopy(finalTlv, 0, body, 2, finalTlv.length);
        sendCommand(cmd, body);
    }

    /**
     * 设置POS支持的AID、CAPK和IC卡参数，tlv形式
     *
     * @param setPbocTerminal 终端参数
     */
    @Override
    public void requestPbocSetPosTerminal(byte[] setPbocTerminal) {
        byte[] cmd;
        byte[] body;
        cmd = PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE;

        // The body is length-prefixed before dispatch, so the device and the local kernel receive
        // identical bytes.
        PbocAttribute attribute = new PbocAttribute(setPbocTerminal);
        byte[] tlv = attribute.getTlv();
        body = new byte[2 + tlv.length];
        byte[] bArr = ByteUtils.int2BCDByteArray(tlv.length);
        body[0] = bArr[0];
        body[1] = bArr[1];

        System.arraycopy(tlv, 0, body, 2, tlv.length);

        switch (ConnSession.getInstance().getPbocType()){
            case 0: // 判断类型
                if(ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100 || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S){
                    setPosTerminalOnDevice(body);
                }else{
                    sendCommand(cmd, body);
                }
                break;
            case 1: // 本地
                setPosTerminalOnDevice(body);
                break;
            default:
                sendCommand(cmd, body);
                break;
        }
    }
    private void setPosTerminalOnDevice(byte[] body){
        // The kernel's integer status is logged and handed to the callback unchanged.
        int result = emvL2.setTerminalAttribute(body, body.length);
        LogUtils.debug("K100 requestPbocSetPosTerminal() result：{}", result);
        if(callback != null){
            callback.onReceiveSetPosTerminal(result);
        }
    }
    /**
     * mac运算请求
     *
     * @param keyOwner    the key owner
     * @param macType     the mac type
     * @param mediaFormat the media format
     * @param text        the text
     */
    @Override
    public void requestCalculationMAC(int keyOwner, int macType, int mediaFormat, byte[] text) {
        byte[] cmd;
        byte[] body;

        cmd = PackageUtils.CMD_DEVICE_CALCULATION_MAC;

        CalculationMAC calculationMAC = new CalculationMAC(keyOwner, macType, mediaFormat, text);
        // Layout: key owner, MAC type, certificate format (built from mediaFormat), two-byte text
        // length, then the text; 8 bytes of text give a 13-byte body.
        body = new byte[1 + 1 + 1 + 2 + calculationMAC.getText().length];
        body[0] = (byte) calculationMAC.getKeyOwner();
        body[1] = (byte) calculationMAC.getMacType();
        body[2] = (byte) calculationMAC.getCertificateFormat();
        byte[] bArrLen = ByteUtils.int2BCDByteArray(calculationMAC.getText().length);
        body[3] = bArrLen[0];
        body[4] = bArrLen[1];
        System.arraycopy(calculationMAC.getText(), 0, body, 5, calculationMAC.getText().length);

        sendCommand(cmd, body);
    }

    /**
     * 复位mPOS
     */
    @Override
    public void requestReset() {
        byte[] cmd = PackageUtils.CMD_DEVICE_RESET_MPOS;

        // Unlike the other requests, reset goes through DatahubInit rather than the event bus.
        DatahubInit.getInstance().requestResetMpos(cmd);
    }

    /**
     * 提供主动地将卡号设置进内核
     *
     * @param coincide 卡号和用户输入的信息是否一致
     */
    @Override
    public void onSetConfirmCardNoResponse(boolean coincide) {
        // Passes the caller's decision straight into the kernel through the same setter that
        // emvListener calls with a fixed answer.
        emvL2.onSetConfirmCardNoResponse(coincide);
    }

    @Override
    public void onSetSelAppResponse(int appIndex) {
        emvL2.onSetSelAppResponse(appIndex);
    }

    @Override
    public void onCardHolderInputPinResult(boolean bypass, boolean inputCanceled) {
        emvL2.onSetPinInputResponse(bypass, inputCanceled);
    }

    @Override
    public void onSetCertVerifyResponse(boolean verifyOK) {
        emvL2.onSetCertVerifyResponse(verifyOK);
    }

    /**
     * Sends no body; the reply arrives as an IcTrackInfo event, which
     * EmvDataFetcher.fetchIcTrackInfo waits for.
     */
    public void requestIcTrack(){
        byte[] cmd = PackageUtils.CMD_CARD_IC_TRACK;

        byte[] body = new byte[0];
        sendCommand(cmd, body);
    }

    /**
     * 接触式卡，发送APDU及附加数据
     * @param slot     卡槽
     * @param dataTlv  APDU数据
     * @param apduLen  APDU数据长度
     * @param extra    附加数据
     * @param extraLen 附加数据长度
     */
    public void requestSendApduEx(int slot, byte[] dataTlv, int apduLen, byte[] extra, int extraLen) {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout: slot, APDU length, APDU, extra length, extra data; apduLen = 4 and extraLen = 2
        // give 1 + 2 + 4 + 2 + 2 = 11 bytes. Both arrays must hold at least their stated lengths.
        byte[] body = new byte[1 + 2 + apduLen + 2 + extraLen];
        body[0] = (byte) slot;
        byte[] arrApduLen = ByteUtils.int2BCDByteArray(apduLen);
        body[1] = arrApduLen[0];
        body[2] = arrApduLen[1];
        System.arraycopy(dataTlv, 0, body, 3, apduLen);
        byte[] arrExtraLen = ByteUtils.int2BCDByteArray(extraLen);
        int index = 3 + apduLen;
        body[index++] = arrExtraLen[0];
        body[index++] = arrExtraLen[1];
        System.arraycopy(extra, 0, body, index, extraLen);
        sendCommand(cmd, body);
    }
    /* 为EMV内核向设备取数据：发送命令后阻塞等待设备返回 */
    private class EmvDataFetcher implements EmvL2.EmvFetchDataHandler {
        /**
         * Non-null only while a request is waiting; the event handlers ignore replies that arrive
         * while it is null.
         */
        private CountDownLatch latch;
        private byte[] result = null;

        @Override
        public byte[] sendApdu(byte[] apdu) {
            // The first two kernel bytes are sent as the extra data and the rest as the APDU,
            // always on slot 0; a 7-byte input gives a 2-byte head and a 5-byte body. An input
            // shorter than two bytes makes copyOfRange throw IllegalArgumentException.
            byte[] head = Arrays.copyOf(apdu, 2);
            byte[] body = Arrays.copyOfRange(apdu, 2, apdu.length);
            result = null;
            // The fetcher registers and creates the latch before sending, so a reply cannot arrive
            // before a handler and latch exist to receive it.
            de.greenrobot.event.EventBus.getDefault().register(this);
            latch = new CountDownLatch(1);
            requestSendApduEx(0, body, body.length, head, head.length);
            try {
                // This waits up to 60 seconds, as long as the request session waits for one
                // device reply, for a reply event to count down the latch. On timeout or
                // interruption it falls through and returns null, which the kernel takes as a
                // failed exchange.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The latch is cleared before unregistering, so a late reply delivered in between is
            // ignored rather than counted.
            latch = null;
            de.greenrobot.event.EventBus.getDefault().unregister(this);
            // result is cleared before each request, so no earlier request's bytes are returned.
            return result;
        }

        @Override
        public byte[] fetchIcTrackInfo() {
            // Same blocking pattern as sendApdu, but it waits for an IcTrackInfo reply and returns
            // null on timeout, interruption or no usable track.
            result = null;
            de.greenrobot.event.EventBus.getDefault().register(this);
            latch = new CountDownLatch(1);
            requestIcTrack();
            try {
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            latch = null;
            de.greenrobot.event.EventBus.getDefault().unregister(this);
            return result;
        }

        /**
         * Runs on a bus background thread. Storing result before countDown means the waiting
         * thread sees it once await returns.
         */
        public void onEventBackgroundThread(ApduResult event) {
            LogUtils.debug("mController:{}", latch);
            if (latch == null) {
                return;
            }
            result = event.getRespondData();
            latch.countDown();
        }
        public void onEventBackgroundThread(IcTrackInfo event) {
            LogUtils.debug("mController:{}", latch);
            if (latch == null) {
                return;
            }
            // A failed reply or a track of "0000" leaves result null. The latch is still released,
            // so the fetch returns null at once instead of waiting out the 60 seconds.
            if (event.hasSuccess() && !event.getTrack().equals("0000")) {
                result = ByteUtils.hexString2ByteArray(event.getTrack());
            }
            latch.countDown();
        }
    }

}
