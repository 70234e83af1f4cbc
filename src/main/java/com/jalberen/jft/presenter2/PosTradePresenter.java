/*
 * Drives a card-reader payment for the amount stored in the application's "tradeAmount" attribute,
 * relaying device-manager events to the view's Listener. Device selection and work-key loading go
 * through a PosBindHelper, and device-type lookup through a DeviceTypePresenterImpl; the two
 * listener fields forward their results to the view. A trade runs as removeDevice to start the
 * swipe, card data reaching the view through onSwipeCardInfo, then startTrade. startTrade builds
 * the MAC input and either calculates it at once or connects first, with onReadPosInfo finishing
 * the job. The calculatingMac flag and the macSource string are the state shared between
 * startTrade and that callback, and posInfo holds the current device.
 */
package com.jalberen.jft.presenter2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalberen.jft.R;
import com.jalberen.jft.WalletApplication;
import com.jalberen.jft.model.ResponseModel;
import com.jalberen.jft.model.TerminalParams;
import com.jalberen.jft.model.TradeDataModel;
import com.jalberen.jft.presenter.DevicePresenter;
import com.jalberen.jft.presenter.DeviceTradePresenter;
import com.jalberen.jft.presenter.DeviceTypePresenter;
import com.jalberen.jft.utils.AppLog;
import com.jalberen.jft.utils.CommonUtils;
import com.jalberen.jft.utils.DialogUtils;
import com.jalberen.jft.utils.SpManager;
import com.torrofen.devicelibrary.device.PosDevice;
import com.torrofen.devicelibrary.device.DeviceManager;
import com.torrofen.devicelibrary.model.CardInfo2;
import com.torrofen.devicelibrary.model.CardType;
import com.torrofen.devicelibrary.model.OperationType;
import com.torrofen.devicelibrary.listener2.OuterJKPOSListener;

public final class PosTradePresenter implements DeviceTradePresenter {

  private DeviceManager posManager;
  private Listener view;
  private Context context;
  /**
   * Current device, set by removeDevice and by a successful onReadPosInfo; it must be non-null
   * before startTrade, sendData or buildMacSource run.
   */
  public PosDevice posInfo;
  /**
   * Read once at construction, so a later change to the application attribute does not reach this
   * presenter.
   */
  private final String tradeAmount;
  /**
   * MAC input built by startTrade and kept so onReadPosInfo can still compute the MAC after a
   * deferred connect.
   */
  private String macSource = "";
  /**
   * True from startTrade until onCalMac; tells onReadPosInfo to calculate the MAC instead of
   * reporting a plain connection.
   */
  private boolean calculatingMac = false;

  private DeviceTypePresenter deviceService;
  private DevicePresenter workKeyService;

  public PosTradePresenter(Context context, Listener view) {
    this.context = context;
    this.view = view;
    tradeAmount = (String) WalletApplication.getInstance().getAttribute("tradeAmount");
    posManager = DeviceManager.getInstance(WalletApplication.getAppContext());

    // Field initializers run before the constructor body, so deviceListener and workKeyListener
    // declared below are already non-null when passed here.
    deviceService = new DeviceTypePresenterImpl(this.context, deviceListener);
    workKeyService = new PosBindHelper(this.context, workKeyListener);

  }

  @Override
  public void initDevice() {
    // Hands posListener to the device manager; the device callbacks below reach this presenter
    // through it.
    posManager.init(null, posListener);
  }

  @Override
  public void disconnectDevice() {
    posManager.disconnect(posListener);
  }

  @Override
  public void selectDevice(PosDevice device) {
    // Selection goes to the bind helper, not the device manager, and its outcome comes back
    // through workKeyListener.
    workKeyService.connectDevice(device);
  }

  @Override
  public void sendWorkKey(PosDevice posInfo, ResponseModel.WorkKey workKeyModel) {
    // Only the batch number and key value from the server model are passed to the device.
    posManager.loadWorkKey(posInfo, workKeyModel.getBatNo(), workKeyModel.getWk());
  }

  @Override
  public void stopScan() {
    posManager.stopScan(posInfo);
  }

  @Override
  public void connectDevice(PosDevice posInfo) {
    posManager.connect(posInfo);
  }

  @Override
  public void removeDevice(PosDevice posInfo) {
    this.posInfo = posInfo;
    // Starts a card swipe rather than removing anything: it keeps the device for later calls and
    // passes the amount, whether that amount needs a PIN, and the string "60", which is left to
    // the device manager.
    posManager.startSwipe(posInfo, tradeAmount, CommonUtils.isAbovePinAmount(tradeAmount), "60");
  }

  @Override
  public void queryDeviceType(String factSn) {
    // The stored TOKEN_ID value, or an empty string if none is stored, goes with the serial
    // number; the answer returns through deviceListener.
    deviceService.queryDeviceType(factSn, SpManager.getDecryptedStringWithDefault("TOKEN_ID", ""));
  }

  @Override
  public void sendData(String mData, String timeout) {
    // Uses the device saved earlier in posInfo, not one passed in.
    posManager.sendPayment(posInfo, mData, timeout);
  }

  @Override
  public void startTrade(TradeDataModel tradeData) {
    // Set before the MAC input is built so that, if a connect is needed, onReadPosInfo knows a MAC
    // is pending.
    calculatingMac = true;
    // Building also advances and saves the terminal's flow number, so each startTrade consumes one
    // number whether or not the MAC is calculated.
    macSource = buildMacSource(tradeData);
    // Precondition: posInfo must already be set by removeDevice or an earlier device read, or this
    // call throws.
    if (posInfo.isConnected()) {
      // An empty input is reported in a dialog and no calculation is requested.
      if (TextUtils.isEmpty(macSource)) {
        DialogUtils.showConfirmDialog(context,
            CommonUtils.getStringResource(context, R.string.macSource_error), null);
        return;
      }
      AppLog.debug("开始计算Mac");
      // The result arrives through onCalMac.
      posManager.calculateMac(posInfo, macSource);
    } else {
      // not connected yet: the MAC is calculated once the device info has been read
      posManager.connect(posInfo);
    }
  }

  /**
   * Device-manager callbacks; most forward straight to the view, while onReadPosInfo also resumes
   * a MAC calculation deferred by startTrade.
   */
  OuterJKPOSListener.POSListener posListener = new OuterJKPOSListener.POSListener() {
    @Override
    public void onReadPosInfo(PosDevice posInfo, boolean isSuccess) {
      // A read counts as success only with a non-empty serial number; anything else tells the view
      // the device was removed.
      if (isSuccess && !TextUtils.isEmpty(posInfo.getDeviceSn())) {
        // Replaces the stored device with the freshly read one so that later calls use it.
        PosTradePresenter.this.posInfo = posInfo;
        if (calculatingMac) {
          // Same empty-input check as startTrade, but here the view is also told the scan stopped.
          if (TextUtils.isEmpty(macSource)) {
            DialogUtils.showConfirmDialog(context,
                CommonUtils.getStringResource(context, R.string.macSource_error), null);
            view.onScanStopped();
            return;
          }
          AppLog.debug("开始计算Mac");
          posManager.calculateMac(posInfo, macSource);
        } else {
          // With no MAC pending, a successful read just reports the connection.
          view.onDeviceConnected(posInfo);
        }
      } else {
        view.onDeviceRemoved(posInfo);
      }
    }

    @Override
    public void onPosConnect(boolean isDeviceReady, PosDevice posInfo) {

    }

    @Override
    public void onPosDisConnected(PosDevice posInfo) {

    }

    @Override
    public void onPosSignIn(boolean isSignInOk, PosDevice posInfo) {
      if (isSignInOk) {
        view.onDeviceReady();
      } else {
        view.onDeviceDisconnected();
      }
    }

    @Override
    public void onSwipeCardInfo(CardInfo2 cardResult) {

      // Stores the card result under the "CardResult" application attribute before passing it,
      // with the current device, to the view.
      WalletApplication.getInstance().setAttribute("CardResult", cardResult);
      view.onDeviceEvent(cardResult, posInfo);
    }

    @Override
    public void onReadCardNumber(String cardNum, PosDevice posInfo) {

    }

    @Override
    public void onCalMac(String macRet, PosDevice posInfo) {
      // Clears the pending flag so that a later device read reports a connection instead of
      // recalculating.
      calculatingMac = false;
      // An empty MAC result goes to onScanStopped; a non-empty one is passed to the view's
      // onSendError.
      if (TextUtils.isEmpty(macRet)) {
        view.onScanStopped();
      } else {
        view.onSendError(macRet);
      }

    }

    @Override
    public void onCalPinDes(String pinDESRet, PosDevice posInfo) {
      // An empty PIN result goes to onScanStopped; a non-empty one is passed to the view's
      // onCommandError.
      if (TextUtils.isEmpty(pinDESRet)) {
        view.onScanStopped();
      } else {
        view.onCommandError(pinDESRet);
      }

    }

    @Override
    public void onTimeout(OperationType type, PosDevice posInfo) {
      // The operation type reaches the view in its string form.
      view.onTimeout(String.valueOf(type));
    }

    @Override
    public void onError(String errorMsg, PosDevice posInfo) {
      // Errors use the same view callback as timeouts.
      view.onTimeout(errorMsg);
    }
  };

  /**
   * Forwards device-type results and errors to the view unchanged.
   */
  com.jalberen.jft.presenter.DeviceTypePresenter.Listener deviceListener = new com.jalberen.jft.presenter.DeviceTypePresenter.Listener() {
    @Override
    public void onDeviceTypeLoaded(ResponseModel.GetDeviceType response) {
      view.onDeviceTypeLoaded(response);
    }

    @Override
    public void onError(String errorMessage) {
      view.onError(errorMessage);
    }
  };

  /**
   * Logs the work-key outcome and forwards it; a failed send reaches the view as a disconnect
   * error, and the remaining callbacks do nothing.
   */
  com.jalberen.jft.presenter.DevicePresenter.Listener workKeyListener = new com.jalberen.jft.presenter.DevicePresenter.Listener() {
    @Override
    public void onWorkKeyLoaded(ResponseModel.WorkKey model) {
      AppLog.debug(CommonUtils.getStringResource(context, R.string.getWorkKeySuccess));
      view.onWorkKeyLoaded(model);
    }

    @Override
    public void onSendFailed(String errorMessage) {
      AppLog.debug(CommonUtils.getStringResource(context, R.string.getWorkKeyFail));
      view.onDisconnectError(errorMessage);
    }

    @Override
    public void onConnectFailed(String errorMessage) {

    }

    @Override
    public void onTimeout(String errorMessage) {

    }

    @Override
    public void onCancelled(String errorMessage) {

    }

    @Override
    public void onDisconnected(String errorMessage) {

    }

    @Override
    public void onBusy(String errorMessage) {

    }

    @Override
    public void onError(String errorMessage) {

    }
  };

  /**
   * Concatenates the MAC input in a fixed order: entry mode, flow number, batch number, amount,
   * card tracks, merchant id, terminal serial, PIN block if any, IC field 55 for chip and
   * contactless cards, then signature UUID. A magnetic-stripe card with a PIN gives entry mode
   * "021", while a chip card without one gives "052". Requires a card result in tradeData and a
   * set posInfo.
   */
  private String buildMacSource(TradeDataModel tradeData) {
    StringBuffer macSource = new StringBuffer();

    // entry mode: card input type followed by the PIN flag
    CardType cardType = tradeData.getCardResult().getCardType();
    // Any other card type leaves the entry mode as only the one-digit PIN flag, and then
    // no track or IC data is appended below.
    String inputMode = "";
    if (CardType.MagneticCard.equals(cardType)) {
      inputMode = "02";
    } else if (CardType.ICCard.equals(cardType)) {
      inputMode = "05";
    } else if (CardType.NFC.equals(cardType)) {
      inputMode = "07";
    }
    if (tradeData.getCardResult().hasPin()) {
      inputMode += "1";
    } else {
      inputMode += "2";
    }

    // Placeholders; updateFlowNo writes the advanced flow number and the stored batch number into
    // tradeData, and those replace them.
    String flowingNo = "000000";
    String batNo = "000001";
    String signatureUUID = "";

    // The trade's own signature UUID wins; otherwise the one saved in the terminal parameters for
    // this device's serial is used.
    if (TextUtils.isEmpty(tradeData.getSignatureUUID())) {
      signatureUUID = SpManager.getParams(posInfo.getDeviceSn()).getSignatureUUID();
    } else {
      signatureUUID = tradeData.getSignatureUUID();
    }

    if (updateFlowNo(tradeData)) {
      flowingNo = tradeData.getFlowingNo();
      batNo = tradeData.getBatNo();
    } else {
      Log.e("TerminalParams", "saveTermialParams: Error");
    }
    String amount = tradeData.getCardResult().getAmount();
    macSource.append(inputMode);
    macSource.append(flowingNo);
    macSource.append(batNo);
    macSource.append(amount);
    String track2 = tradeData.getCardResult().getTrack2();
    String track3 = tradeData.getCardResult().getTrack3();
    // Magnetic cards always append track 2, while chip and contactless cards append it only when
    // non-empty; track 3 is appended in both cases only when non-empty.
    if (inputMode.startsWith("02")) {
      macSource.append(track2);
      if (!TextUtils.isEmpty(track3)) {
        macSource.append(track3);
      }

    } else if (inputMode.startsWith("05") || inputMode.startsWith("07")) {
      if (track2.length() > 0) {
        macSource.append(track2);
      }
      if (!TextUtils.isEmpty(track3)) {
        macSource.append(track3);
      }
    }
    // Merchant id from storage, or empty when none is stored.
    String userId = SpManager.getDecryptedStringWithDefault("MERC_ID", "");
    macSource.append(userId);
    String terminalSn = tradeData.getCardResult().getTerminalSn();
    macSource.append(terminalSn);
    String pinDES = tradeData.getCardResult().getPinDes();
    if (!TextUtils.isEmpty(pinDES)) {
      macSource.append(pinDES);
    }

    String ic55 = "";
    if (inputMode.startsWith("05") || inputMode.startsWith("07")) {
      ic55 = tradeData.getCardResult().getIc55();
      macSource.append(ic55);
    }
    macSource.append(signatureUUID);
    AppLog.debug("inputMode: " + inputMode + "\n" + "flowingNo: " + flowingNo + "\n" + "batNo: " + batNo + "\n" + "amount: " + amount + "\n" + "userId: " + userId + "\n" + "terminalSn: " + terminalSn + "\n" + "signatureUUID: " + signatureUUID + "\n");
    return macSource.toString();
  }

  /**
   * Loads this device's stored terminal parameters, increments the flow number, zero-pads it to
   * six digits, saves it back and copies it and the stored batch number into data. Stored "000041"
   * becomes 42, then "000042". Reaching 99999 wraps to 1, so stored "099998" yields "000001". The
   * stored flow number must parse as an integer or parseInt throws.
   */
  private boolean updateFlowNo(TradeDataModel data) {
    TerminalParams terminalParams = SpManager.getParams(posInfo != null ? posInfo.getDeviceSn() : "");
    Integer flowNo = Integer.parseInt(terminalParams.getFlowNo());
    flowNo++;
    if (flowNo == 99999) flowNo = 1;
    String newFlowingNo = Integer.toString(flowNo);
    // Takes as many zeros as the number is short of six digits: "42" gets "0000".
    String mask = "000000".substring(0, 6 - newFlowingNo.length());
    newFlowingNo = mask + newFlowingNo;
    terminalParams.setFlowNo(newFlowingNo);
    data.setFlowingNo(newFlowingNo);
    data.setBatNo(terminalParams.getBatNo());
    SpManager.saveParams(posInfo.getDeviceSn(), terminalParams);
    return true;
  }

  private String nextFlowingNo() {
    String flowingNoFinal;
    Integer i = Integer.parseInt(SpManager.getDecryptedStringWithDefault("flowingNo", "000000"));
    i++;
    if (i == 99999) i = 1;
    flowingNoFinal = Integer.toString(i);
    String mask = "000000".substring(0, 6 - flowingNoFinal.length());

    flowingNoFinal = mask + flowingNoFinal;
    AppLog.debug("flowingNoFinal" + flowingNoFinal);
    SpManager.saveEncryptedValue("flowingNo", flowingNoFinal);
    return flowingNoFinal;
  }
}
