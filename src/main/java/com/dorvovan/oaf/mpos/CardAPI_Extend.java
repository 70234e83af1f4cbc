/*
 * Builds command packets for an mPOS card reader and either posts them on the default EventBus as
 * RequestData or hands the work to the local EmvL2 library. Most PBOC calls pick a path the same
 * way: a pbocType of 1 runs EmvL2 locally, any other non-zero value sends a device command, and 0
 * runs locally only for K100 or K100S machines. On the local path EmvL2 calls back synchronously:
 * the emvListener answers each of its prompts with a fixed choice, and the ApduResponseFetcher
 * blocks the EMV thread while it sends an APDU or track request over EventBus and waits for the
 * reply event. Local results go straight to the shared callback; remote commands return no result
 * here.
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
import com.dorvovan.oaf.apiv2_extend.CallBackCardInterface_Extend;
import com.dorvovan.oaf.apiv2_extend.RequestCardInterface_Extend;
import com.dorvovan.oaf.card.ApduResult;
import com.dorvovan.oaf.card.ICCardInfo;
import com.dorvovan.oaf.card.IcTrackInfo;
import com.dorvovan.oaf.card.PbocQPBOCProcessAttribute;
import com.dorvovan.oaf.card.SecondAuthResult;
import com.dorvovan.oaf.card.StartPbocOptionAttribute;
import com.dorvovan.oaf.key.CalculationMAC;
import com.dorvovan.oaf.key.PbocAttribute;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class CardAPI_Extend implements RequestCardInterface_Extend{

    private EmvL2 emvL2;
    /**
     * Static, so every instance shares one subscriber; setCallback on any instance replaces the
     * callback for all of them, and unRegister removes it for all of them.
     */
    private static CardEventSubscriber eventSubscriber;

    private CallBackCardInterface_Extend callback;

    public CardAPI_Extend() {
        if (emvL2 == null) {
            emvL2 = EmvL2.getInstance();
        }
        if (eventSubscriber == null) {
            eventSubscriber = new CardEventSubscriber();
        }
        LogUtils.debug("connect to machine type: {}",ConnSession.getInstance().getConnectMachine());
        // The isRegistered check keeps a second instance from registering the shared subscriber
        // twice.
        if (!EventBus.getDefault().isRegistered(eventSubscriber)) {
            EventBus.getDefault().register(eventSubscriber);
        }
    }

    /**
     * Unregisters the shared subscriber for every instance; setCallback registers it again when it
     * receives a non-null callback.
     */
    public static void unRegister() {
        EventBus.getDefault().unregister(eventSubscriber);
    }

    public void setCallback(CallBackCardInterface_Extend callBackCardInterface) {
        // Passing null is the way to detach: it unregisters the subscriber and leaves the stored
        // callback unchanged.
        if (callBackCardInterface == null) {
            unRegister();
        } else {
            this.callback = callBackCardInterface;
            eventSubscriber.setCallback(callback);
            if (!EventBus.getDefault().isRegistered(eventSubscriber)) {
                EventBus.getDefault().register(eventSubscriber);
            }
        }
    }

    private void sendRequest(byte[] cmdCode, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmdCode, data));
    }

    @Override
    public void requestIccState() {
        sendRequest(PackageUtils.CMD_ICC_GET_STATE, new byte[0]);
    }

    @Override
    public void requestPowerOnIcc(int iccType, int iccVoltage, int activationType) {
        byte[] cmd = PackageUtils.CMD_ICC_POWER_ON;
        // Pads activationType to two decimal digits behind six zeros and reads the result as hex,
        // giving four bytes; for example, 5 becomes "00000005", which is 00 00 00 05.
        byte[] bytes = ByteUtils.hexString2ByteArray(String.format("000000%02d", activationType));
        // Layout: card type, voltage, then the four activation bytes.
        byte[] data = new byte[1+1+4];
        data[0] = (byte)iccType;
        data[1] = (byte)iccVoltage;
        System.arraycopy(bytes, 0, data, 2, 4);
        sendRequest(cmd, data);
    }

    @Override
    public void requestPowerOffIcc(int iccType) {
        sendRequest(PackageUtils.CMD_ICC_POWER_OFF, new byte[]{(byte) iccType});
    }

    @Override
    public void requestSendApdu(int iccType, byte[] apduData, int lenOfApdu) {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        // Layout: card type, two length bytes from int2BCDByteArray, then lenOfApdu bytes of the
        // APDU; a 5-byte APDU gives an 8-byte packet.
        byte[]data = new byte[1+2+lenOfApdu];
        byte[] bytes = ByteUtils.int2BCDByteArray(lenOfApdu);
        data[0] = (byte)iccType;
        data[1] = bytes[0];
        data[2] = bytes[1];
        System.arraycopy(apduData, 0, data, 3, lenOfApdu);
        sendRequest(cmd, data);
    }

    @Override
    public void requestCheckCard(int iccType, int timeout, int mifareMode, int useCppMode) {
        byte[] cmd = PackageUtils.CMD_CARD_CHECK;

        // The cast keeps only the low 16 bits of timeout, so values above 32767 do not survive; 60
        // stays 60.
        byte[]timeBytes = ByteUtils.short2ByteArrayHigh((short)timeout);

        byte[] data = new byte[5];
        data[0] = (byte)iccType;
        data[1] = timeBytes[0];
        data[2] = timeBytes[1];
        data[3] = (byte)mifareMode;
        data[4] = (byte)useCppMode;
        sendRequest(cmd, data);
    }

    @Override
    public void requestCheckCard(int iccType, int timeout, int mifareMode, int useCppMode, byte[] waterCppData) {
        byte[] cmd = PackageUtils.CMD_CARD_CHECK;

        byte[]timeBytes = ByteUtils.short2ByteArrayHigh((short)timeout);

        // Same five leading bytes as the shorter overload, plus one length byte and the extra
        // data.
        byte[] data = new byte[5+1+waterCppData.length];
        int index = 0;
        data[index++] = (byte)iccType;
        data[index++] = timeBytes[0];
        data[index++] = timeBytes[1];
        data[index++] = (byte)mifareMode;
        data[index++] = (byte)useCppMode;
        // Only the second byte of the length encoding is kept, so the length field here is a
        // single byte.
        data[index++] = ByteUtils.int2BCDByteArray(waterCppData.length)[1];
        System.arraycopy(waterCppData, 0, data, index, waterCppData.length);
        sendRequest(cmd, data);
    }

    @Override
    public void requestCloseCheckCard(int iccType) {
        sendRequest(PackageUtils.CMD_CARD_CLOSE, new byte[]{(byte) iccType});
    }

    /**
     * 启动 PBOC 选项
     *
     * @param option 启动 PBOC 选项 {@link StartPbocOptionAttribute  启动 PBOC 选项类}
     */
    @Override
    public void requestPbocStartOption(StartPbocOptionAttribute option) {
        // PBOC type 0: decide by machine, 1: local EMV library, otherwise: device
        if(ConnSession.getInstance().getPbocType() != 0){
            // This three-way routing on pbocType and the connected machine is repeated in
            // requestPbocSecondAuthorize and requestPbocSetPosTerminal; changes to it should be
            // made in all three.
            if(1 == ConnSession.getInstance().getPbocType()){
                startPbocLocal(option);
            }else {
                startPbocRemote(option);
            }
        }else if(ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S){
            startPbocLocal(option);
        }else {
            startPbocRemote(option);
        }
    }
    /**
     * Runs the whole EMV flow on the calling thread: startEmv calls back into emvListener and
     * fetchDataHandler, and fetchDataHandler can block for up to 60 seconds per exchange.
     */
    private void startPbocLocal(StartPbocOptionAttribute option){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        LogUtils.debug("path:{}", path+"/emv/k100");
        // The library is pointed at an emv/k100 folder on external storage, no matter which
        // machine chose the local path.
        emvL2.setAppId(path+"/emv/k100");
        byte[] res = emvL2.startEmv(option.getTlv(), option.getTlv().length, option.isRf(), option.getTEK2_TEXT(),fetchDataHandler, emvListener);
        // Without a callback, the result of startEmv is dropped.
        if (callback != null) {
            callback.onReceivePbocStartOption(new ICCardInfo(res));
        }
    }

    private void startPbocRemote(StartPbocOptionAttribute option){
        byte[] cmd = PackageUtils.CMD_PBOC_START_PBOC_OPTION;
        // Remote packet: two length bytes, then the option TLV.
        byte[] data = new byte[option.getTlv().length+2];
        byte[] lenBytes = ByteUtils.int2BCDByteArray(option.getTlv().length);
        data[0] = lenBytes[0];
        data[1] = lenBytes[1];
        System.arraycopy(option.getTlv(), 0, data, 2, option.getTlv().length);
        sendRequest(cmd, data);
    }

    /**
     *  第二次授权
     *
     * @param tlv 交易中的 TLV 数据
     */

    @Override
    public void requestPbocSecondAuthorize(byte[] tlv) {
        // PbocAttribute is built before routing, so both paths send the same TLV taken from
        // getTlv().
        PbocAttribute pbocAttribute = new PbocAttribute(tlv);
        if(ConnSession.getInstance().getPbocType() != 0){
            if(1 == ConnSession.getInstance().getPbocType()){
                secondAuthorizeLocal(pbocAttribute);
            }else {
                secondAuthorizeRemote(pbocAttribute);
            }
        }else if(ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S){
            secondAuthorizeLocal(pbocAttribute);
        }else {
            secondAuthorizeRemote(pbocAttribute);
        }
    }

    private void secondAuthorizeLocal(PbocAttribute pbocAttribute){
        byte[]tlvBuf1 = pbocAttribute.getTlv();
        // The local library receives the TLV with the same two-byte length prefix that the remote
        // command uses, and the full prefixed length is passed as the size.
        byte[]tlvBuf = new byte[tlvBuf1.length+2];
        byte[] bytes1 = ByteUtils.int2BCDByteArray(tlvBuf1.length);
        tlvBuf[0] = bytes1[0];
        tlvBuf[1] = bytes1[1];
        System.arraycopy(tlvBuf1, 0, tlvBuf, 2, tlvBuf1.length);

        byte[] secondAuthData = emvL2.secondAuthorize(tlvBuf , tlvBuf.length);
        LogUtils.debug("secondAuthData: {}",ByteUtils.byteArray2HexString(secondAuthData));
        if (callback != null) {
            LogUtils.debug("send secondAuthData to Caller by CallBack!");
            callback.onReceivePbocSecondAuthorize(new SecondAuthResult(secondAuthData));
        }
    }

    private void secondAuthorizeRemote(PbocAttribute pbocAttribute){
        // Sends the length-prefixed TLV to the device; no callback is invoked here.
        byte[] cmd = PackageUtils.CMD_PBOC_SECOND_AUTHORIZE;
        byte[]tlvBuf1 = pbocAttribute.getTlv();
        byte[]tlvBuf = new byte[tlvBuf1.length+2];
        byte[] lenBytes = ByteUtils.int2BCDByteArray(tlvBuf1.length);
        tlvBuf[0] = lenBytes[0];
        tlvBuf[1] = lenBytes[1];
        System.arraycopy(tlvBuf1, 0, tlvBuf, 2, tlvBuf1.length);
        sendRequest(cmd, tlvBuf);
    }

    /**
     * 结束 PBOC 选项
     *
     */
    @Override
    public void requestPbocEndOption(int endType) {
        byte[] cmd = PackageUtils.CMD_PBOC_END_PBOC_OPTION;
        // The whole packet is endType cast to one byte.
        byte[]data = new byte[]{(byte)endType};
        sendRequest(cmd, data);
    }

    /**
     * 启动 QPBOC
     * <p>在 TLV 数据后加上 9A 和 9F21 标签,分别为交易日期和时间。</p><br>
     * @param pbocQpbocAttribute
     */
    @Override
    public void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute pbocQpbocAttribute) {
        byte[] cmd = PackageUtils.CMD_PBOC_START_QPBOC_OPTION;

        byte[]tlvBuf = pbocQpbocAttribute.getTlv();

        // Both formats give six digits, which hexString2ByteArray packs two per byte into a 3-byte
        // value; Locale.getDefault() only affects how the digits are rendered.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());

        // The caller's TLV is copied into a growable buffer so the date and time tags can be
        // appended after it without changing the attribute's own array.
        AutoIncreaseBuffer autoBuf = new AutoIncreaseBuffer();
        autoBuf.write(tlvBuf);

        // Tag 9A gets the yyMMdd bytes and tag 9F21 gets the HHmmss bytes, each from its own new
        // Date().
        TlvUtils.getTLVData(autoBuf, "9a", ByteUtils.hexString2ByteArray(dateFormat.format(new Date())));
        TlvUtils.getTLVData(autoBuf, "9f21", ByteUtils.hexString2ByteArray(timeFormat.format(new Date())));

        tlvBuf = autoBuf.toByteArray();
        // The length prefix counts the TLV after the two tags have been added.
        byte[] data = new byte[tlvBuf.length+2];
        byte[] lenBytes = ByteUtils.int2BCDByteArray(tlvBuf.length);
        data[0] = lenBytes[0];
        data[1] = lenBytes[1];
        System.arraycopy(tlvBuf, 0, data, 2, tlvBuf.length);
        sendRequest(cmd, data);
    }

    /**
     * 设置 POS 终端配置
     * @param tlv 配置数据参数 TLV
     */
    @Override
    public void requestPbocSetPosTerminal(byte[] tlv) {
        byte[] cmd = PackageUtils.CMD_TERMINAL_SET_ATTRIBUTE;
        PbocAttribute pbocAttribute = new PbocAttribute(tlv);
        byte[]tlvBuf1 = pbocAttribute.getTlv();
        // The prefixed buffer is built once, before routing, and is used both as the local library
        // argument and as the remote packet body.
        byte[]tlvBuf = new byte[tlvBuf1.length+2];
        byte[] bytes1 = ByteUtils.int2BCDByteArray(tlvBuf1.length);
        tlvBuf[0] = bytes1[0];
        tlvBuf[1] = bytes1[1];
        System.arraycopy(tlvBuf1, 0, tlvBuf, 2, tlvBuf1.length);

        if(ConnSession.getInstance().getPbocType() != 0){
            if(1 == ConnSession.getInstance().getPbocType()){
                setPosTerminalLocal(tlvBuf);
            }else {
                sendRequest(cmd, tlvBuf);
            }
        }else if(ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100
                || ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S){
            setPosTerminalLocal(tlvBuf);
        }else {
            sendRequest(cmd, tlvBuf);
        }
    }

    /**
     * Returns the library's int status to the callback without checking it.
     */
    private void setPosTerminalLocal(byte[] tlv){
        int ret = emvL2.setTerminalAttribute(tlv , tlv.length);
        LogUtils.debug("K100 requestPbocSetPosTerminal() result：{}",ret);
        if (callback != null) {
            callback.onReceiveSetPosTerminal(ret);
        }
    }

    /**
     * 计算MAC
     * @param keyUsage 密钥通道用户
     * @param macAlgo MAC算法
     * @param dataVer 密钥版本号
     * @param data 计算MAC数据
     */
    @Override
    public void requestCalculationMAC(int keyUsage, int macAlgo, int dataVer, byte[] data) {
        byte[] cmd = PackageUtils.CMD_DEVICE_CALCULATION_MAC;
        CalculationMAC calculationMAC = new CalculationMAC(keyUsage,macAlgo,dataVer,data);
        // Layout: three single bytes from the CalculationMAC getters, two length bytes, then the
        // text; a 16-byte text gives a 21-byte packet.
        byte[] buffer = new byte[3+calculationMAC.getText().length+2];
        buffer[0] = (byte) calculationMAC.getKeyOwner();
        buffer[1] = (byte) calculationMAC.getMacType();
        buffer[2] = (byte) calculationMAC.getCertificateFormat();
        byte[] bytes = ByteUtils.int2BCDByteArray(calculationMAC.getText().length);
        buffer[3] = bytes[0];
        buffer[4] = bytes[1];
        System.arraycopy(calculationMAC.getText(), 0, buffer, 5, calculationMAC.getText().length);
        sendRequest(cmd, buffer);
    }

    @Override
    public void requestReset() {
        byte[] cmd = PackageUtils.CMD_DEVICE_RESET_MPOS;
        // Reset goes through DatahubInit rather than EventBus, so it does not pass through
        // sendRequest.
        DatahubInit.getInstance().requestResetMpos(cmd);
    }

    /**
     * This method and the three below it forward a caller's answer to EmvL2; during a local
     * startEmv, emvListener already answers these prompts automatically.
     */
    @Override
    public void onSetConfirmCardNoResponse(boolean result) {
        emvL2.onSetConfirmCardNoResponse(result);
    }

    @Override
    public void onSetSelAppResponse(int index) {
        emvL2.onSetSelAppResponse(index);
    }

    @Override
    public void onCardHolderInputPinResult(boolean result, boolean byPass) {
        emvL2.onSetPinInputResponse(result, byPass);
    }

    @Override
    public void onSetCertVerifyResponse(boolean result) {
        emvL2.onSetCertVerifyResponse(result);
    }

    public void requestIcTrack() {
        sendRequest(PackageUtils.CMD_CARD_IC_TRACK, new byte[0]);
    }

    /**
     * Layout: card type, two body-length bytes, the body, two header-length bytes, then the
     * header; a 5-byte request split as 2 header and 3 body bytes gives 1+2+3+2+2 = 10 bytes.
     */
    public void requestSendApduEx(int iccType, byte[] body, int bodyLen, byte[] header, int headerLen) {
        byte[] cmd = PackageUtils.CMD_ICC_SEND_APDU;
        byte[]data = new byte[1+2+bodyLen+2+headerLen];
        int index = 0;
        byte[] bytes = ByteUtils.int2BCDByteArray(bodyLen);
        data[index++] = (byte) iccType;
        data[index++] = bytes[0];
        data[index++] = bytes[1];
        System.arraycopy(body, 0, data, index, bodyLen);
        index += bodyLen;

        byte[] bytesHeaderLen = ByteUtils.int2BCDByteArray(headerLen);
        data[index++] = bytesHeaderLen[0];
        data[index++] = bytesHeaderLen[1];
        System.arraycopy(header, 0, data, index, headerLen);
        sendRequest(cmd, data);
    }

    /**
     * Answers every EmvL2 prompt at once with a fixed value, so a local EMV run never waits for
     * user input.
     */
    private EmvL2.OnEmvL2Listener emvListener = new EmvL2.OnEmvL2Listener() {
        @Override
        public void onRequestAmount() {
            // The amount is sent as a 12-digit string of zeros.
            emvL2.onSetRequestAmountResponse("000000000000");
        }

        @Override
        public void onSelApp(AppInfo appInfo) {
            // Always picks application index 1, whatever appInfo lists.
            emvL2.onSetSelAppResponse(1);
        }

        @Override
        public void onConfirmEcSwitch() {
            // Declines the EC switch; all other confirmations here are accepted.
            emvL2.onSetConfirmEcSwitchResponse(false);
        }

        @Override
        public void onConfirmCardNo(ConfirmCardNoInfo cardNoInfo) {
            emvL2.onSetConfirmCardNoResponse(true);
        }

        @Override
        public void onCardHolderInputPin(InputPwdInfo pwdInfo) {
            // Reports PIN entry as successful and not bypassed.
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
     * One fetcher per CardAPI_Extend instance, shared by every startEmv run on that instance; its
     * latch and response fields hold one exchange at a time.
     */
    private ApduResponseFetcher fetchDataHandler = new ApduResponseFetcher();

    private class ApduResponseFetcher implements EmvL2.EmvFetchDataHandler {
        private CountDownLatch responseLatch;
        private byte[] responseData = null;

        @Override
        public byte[] sendApdu(byte[] apduRequest) {
            // The first two bytes of the request go as the header and the rest as the body, so a
            // request shorter than two bytes cannot be split this way.
            byte[] apduHeader = Arrays.copyOf(apduRequest, 2);
            byte[] apduBody = Arrays.copyOfRange(apduRequest, 2, apduRequest.length);
            responseData = null;

            // Registration and the latch are set up before the request is sent, so a reply that
            // arrives quickly is not ignored by the null-latch check.
            EventBus.getDefault().register(this);
            responseLatch = new CountDownLatch(1);
            requestSendApduEx(0, apduBody, apduBody.length, apduHeader, apduHeader.length);
            try {
                // Blocks the EMV library's calling thread until onEventBackgroundThread counts
                // down, for at most 60 seconds, as long as the request session waits for one
                // device reply; if the device never answers, null is returned as a failed exchange.
                responseLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The latch is cleared before unregistering, so a late reply that still reaches a
            // handler is dropped by the null check.
            responseLatch = null;
            EventBus.getDefault().unregister(this);

            // responseData is cleared before each exchange, so a failed exchange returns null
            // rather than the bytes left over from an earlier one.
            return responseData;
        }

        @Override
        public byte[] fetchIcTrackInfo() {
            // Same wait-for-reply pattern as sendApdu, but it asks for IC track data instead of
            // sending an APDU.
            responseData = null;
            EventBus.getDefault().register(this);
            responseLatch = new CountDownLatch(1);
            requestIcTrack();
            try {
                responseLatch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            responseLatch = null;
            EventBus.getDefault().unregister(this);

            return responseData;
        }

        /**
         * EventBus delivers this on a background thread; a reply that arrives while no exchange is
         * waiting finds the latch null and is ignored.
         */
        public void onEventBackgroundThread(ApduResult apduResult) {
            LogUtils.debug("mController:{}", responseLatch);
            if (responseLatch == null)

                return;

            // The response is stored before countDown, so the waiting thread sees it once await
            // returns.
            responseData = apduResult.getRespondData();
            responseLatch.countDown();
        }

        public void onEventBackgroundThread(IcTrackInfo icTrackInfo) {
            LogUtils.debug("mController:{}", responseLatch);
            if (responseLatch == null)
                return;
            // A failed read or a "0000" track leaves responseData null, but the latch is still
            // released, so the caller gets null at once instead of waiting for the timeout.
            if (icTrackInfo.hasSuccess() && !icTrackInfo.getTrack().equals("0000")) {
                responseData = ByteUtils.hexString2ByteArray(icTrackInfo.getTrack());
            }
            responseLatch.countDown();
        }
    }
}
