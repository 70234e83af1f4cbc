package com.dorvovan.libpboc;

import com.dorvovan.libpboc.callback.AppInfo;
import com.dorvovan.libpboc.callback.CerInfo;
import com.dorvovan.libpboc.callback.ConfirmCardNoInfo;
import com.dorvovan.libpboc.callback.InputPwdInfo;
import com.dorvovan.libpboc.callback.ReadCardAgainInfo;
import com.dorvovan.libpboc.fetchdata.FetchDataDeal;

/**
 * Stand-in for the XGD SDK's EMV level-2 kernel (com.dorvovan.libpboc, a native library not in the
 * tree), which K100 readers run on the phone. There is no kernel: a transaction hands the kernel's
 * card link (FetchDataDeal) its handler but reads no card and gives an empty result, parameter
 * loads report failure (the kernel reports success as 1), and nothing waits for the prompt answers.
 */
public class EmvL2 {
    private static final EmvL2 instance = new EmvL2();

    /** How the kernel reaches the card: APDUs and the IC track data, through the reader. */
    public interface EmvFetchDataHandler {
        byte[] sendApdu(byte[] apdu);

        byte[] fetchIcTrackInfo();
    }

    /** The kernel's prompts during a transaction. */
    public interface OnEmvL2Listener {
        void onRequestAmount();

        void onSelApp(AppInfo appInfo);

        void onConfirmEcSwitch();

        void onConfirmCardNo(ConfirmCardNoInfo confirmCardNoInfo);

        void onCardHolderInputPin(InputPwdInfo inputPwdInfo);

        void onCertVerify(CerInfo cerInfo);

        void onReadCardAgain(ReadCardAgainInfo readCardAgainInfo);

        void onAfterFinalSelectedApp();

        void onPrompt(int prompt);

        void onRemoveCard();
    }

    public static EmvL2 getInstance() {
        return instance;
    }

    public void setAppId(String path) {
    }

    public byte[] startEmv(byte[] tlv, int tlvLength, boolean isRf, String tek2Text,
                           EmvFetchDataHandler handler, OnEmvL2Listener listener) {
        FetchDataDeal.getInstance().setEmvFetchDataHandler(handler);
        return new byte[0];
    }

    public byte[] secondAuthorize(byte[] data, int length) {
        return new byte[0];
    }

    public int setCapk(byte[] data, int length) { return 0; }

    public int delOneCapk(byte[] data, int length) { return 0; }

    public void delAllCapk() {}

    public int setAid(byte[] data, int length) { return 0; }

    public int delOneAid(byte[] data, int length) { return 0; }

    public void delAllAid() {}

    public int setTerminalAttribute(byte[] data, int length) { return 0; }

    public void onSetRequestAmountResponse(String amount) {}

    public void onSetSelAppResponse(int index) {}

    public void onSetConfirmEcSwitchResponse(boolean confirm) {}

    public void onSetConfirmCardNoResponse(boolean confirm) {}

    public void onSetPinInputResponse(boolean done, boolean canceled) {}

    public void onSetCertVerifyResponse(boolean verified) {}

    public void onSetReadCardAgainResponse(boolean again) {}

    public void onSetAfterFinalSelectedAppResponse(boolean go) {}

    public void onSetPromptResponse(boolean go) {}

    public void onSetRemoveCardResponse() {}
}
