package com.dorvovan.oaf.api;

import android.os.OperationCanceledException;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.ConstUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.common.FileUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.ZipUtils;
import com.dorvovan.oaf.api.terminal.BatteryInfoEntity;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.IProcessEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.OnTerminalTradeListener;
import com.dorvovan.oaf.api.terminal.OnUpdateFirmwareListener;
import com.dorvovan.oaf.api.terminal.OnUpdateFirmwareResultEnum;
import com.dorvovan.oaf.api.terminal.ResultUpdateAppFirmwareEntity;
import com.dorvovan.oaf.api.terminal.ResultVarL0Entity;
import com.dorvovan.oaf.api.terminal.SetTerminalInfoEntity;
import com.dorvovan.oaf.api.terminal.SetTerminalResultEnum;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalByteUtil;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;
import com.dorvovan.oaf.api.terminal.TerminalTradeEntity;
import com.dorvovan.oaf.api.terminal.UpdateAppFirmwareEntity;
import com.dorvovan.oaf.api.terminal.UpdateProgressEntity;
import com.dorvovan.oaf.mpos.InnerEvent;
import com.dorvovan.oaf.mpos.upgrade.UpgradePackage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.CmdMgr;
import oaf.datahub.protocol.OtaEvent;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

import rx.Observable;
import rx.Subscription;
import rx.subjects.BehaviorSubject;

/**
 * Implements both the public Terminal API and IProcessEntity, so progress reports from its own
 * reply handlers go through its own updateProgress. Under EventBus 2 conventions, onEvent handlers
 * run on the posting thread and onEventMainThread handlers run on the Android main thread, each
 * chosen by the event's class.
 */
public class TerminalImpl implements IProcessEntity, Terminal {
    /**
     * Shared by getTerminalInfo, getBatteryState and getTerminalTime; each call overwrites it, so
     * an info, battery or time reply goes to whichever listener was set last.
     */
    private OnGetTerminalInfoListener terminalInfoListener;
    /**
     * Set by both update entry points; receives the final result and progress of every firmware
     * route, including the OTA route.
     */
    private OnUpdateFirmwareListener firmwareListener;
    /**
     * Set by both trade-info calls; replies of either kind go to the last listener stored.
     */
    private OnTerminalTradeListener tradeListener;
    /**
     * Static, so it is shared by all instances; each update entry point and sendFileHeader replace
     * it, and the handlers mutate it before passing it to updateProgress.
     */
    private static UpdateProgressEntity progressEntity;
    /**
     * Points at this object, so the handlers' progress updates land in the updateProgress method
     * below.
     */
    private IProcessEntity processEntity = this;
    /**
     * Number of blocks in the current file, rounded up; used to detect when the next packet is the
     * last one.
     */
    private int packetCount = 1;
    /**
     * 1 while a packet transfer is in progress; the non-separate reply handler sets it to 0 on a
     * final "00" reply, and later events then report SUCCESS instead of UPDATE_FAIL.
     */
    private int resultState = 1;
    /**
     * Only read, in sendFileHeader's failure paths; nothing here assigns it, so while it stays -1
     * those paths report UPDATE_FAIL.
     */
    private int coreState = -1;
    /**
     * Bytes per packet, either 512 or 1024; prepareDownload chooses it, while sendFileHeader uses
     * whatever value it already holds.
     */
    private int blockSize = 1024;
    /**
     * One-based index of the packet most recently sent; the reply handlers advance it after each
     * accepted reply.
     */
    private int packetIndex = 1;
    /**
     * State of the core download machine (1 header sent, 2 sending blocks, 3 awaiting final
     * result); sendFileHeader resets it to 1.
     */
    private int downloadStep = 1;
    private File file;
    private FileBean fileBean;
    /**
     * Uses US symbols so the formatted text always has a '.' decimal point, which
     * Double.parseDouble needs; a comma locale would make the parse throw.
     */
    private DecimalFormat progressFormat;
    /**
     * Double copy of packetCount, so packetIndex / totalPackets is a floating-point division:
     * packet 5 of 20 gives 0.25, shown as 25.00.
     */
    private double totalPackets;
    /**
     * Packets acknowledged across all files of a separate upgrade; reset only in startUpgrade, not
     * per file.
     */
    private int sentPackets = 1;
    /**
     * Rounded-up packet count for the summed size of every queued file; used as the denominator of
     * separate-upgrade progress.
     */
    private double packetTotal;
    /**
     * Sum of the sizes of the files that passed startUpgrade's filter.
     */
    private int totalSize;
    /**
     * Every package found in the extracted folder, filtered or not; DownloadContinueEvent checks
     * the CORE entries against the firmware version.
     */
    private List<UpgradePackage> firmwareFiles;
    /**
     * Package now being sent in separate mode; its type decides between scheduleNextFile and
     * waitForReboot, and its interval sets the delay.
     */
    private UpgradePackage currentFile;
    /**
     * Subscription to the upgrade queue; its unsubscribed state tells the reply handler whether
     * the file just finished was the last one.
     */
    private Subscription updateSubscription;
    /**
     * Gate of the upgrade queue: each true value releases one file, and onError aborts the rest.
     */
    private BehaviorSubject<Boolean> resumeSubject;
    /**
     * Reconnect loop started by waitForReboot; both InnerEvent handlers unsubscribe it, which also
     * clears the waiting-for-reboot flag.
     */
    private Subscription rebootSubscription;


    /**
     * Registers once with the default EventBus so the reply handlers below receive events; the
     * isRegistered check matters because EventBus throws if the same subscriber registers twice.
     */
    public TerminalImpl() {
        LogUtils.debug("TerminalImpl().");
        if (!EventBus.getDefault().isRegistered(this)) {
            LogUtils.debug("TerminalImpl,this:{}", this);
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Fire-and-forget: the command goes onto the bus as a RequestData, and any answer returns
     * later as a separate typed event.
     */
    private void sendCommand(byte[] cmd, byte[] content) {
        EventBus.getDefault().post(new RequestData(cmd, content));
    }

    @Override
    public void getTerminalInfo(OnGetTerminalInfoListener onGetTerminalInfoListener) {
        // The listener must be stored before sending, because the TerminalInfoEntity handler reads
        // this field when the reply arrives.
        terminalInfoListener = onGetTerminalInfoListener;
        sendCommand(PackageUtils.CMD_DEVICE_GET_INFO, new byte[0]);
    }

    @Override
    public void getBatteryState(OnGetTerminalInfoListener onGetTerminalInfoListener) {
        terminalInfoListener = onGetTerminalInfoListener;
        // The answer comes back as a BatteryInfoEntity and reaches onReceiveBatteryState on the
        // same shared listener.
        sendCommand(PackageUtils.CMD_GET_BAT, new byte[0]);
    }

    /**
     * 设置设备时间
     */
    @Override
    public void setTerminalTime(DateTimeEntity entity) {
        // Payload is 14 bytes: the first 8 bytes of the date string's encoding, then the first 6
        // of the time string's. Each string must encode to at least that many bytes or arraycopy
        // throws, and extra bytes are dropped. No listener is involved.
        byte[] cmd = PackageUtils.CMD_SET_DEVICE_TIME;
        byte[] content = new byte[14];
        System.arraycopy(entity.getDate().getBytes(), 0, content, 0, 8);
        System.arraycopy(entity.getTime().getBytes(), 0, content, 8, 6);

        sendCommand(cmd, content);
    }

    /**
     * 获取设备时间
     */
    @Override
    public void getTerminalTime(OnGetTerminalInfoListener onGetTerminalInfoListener) {
        // The reply arrives as a DateTimeEntity and is forwarded to onGetTerminalTime.
        terminalInfoListener = onGetTerminalInfoListener;
        sendCommand(PackageUtils.CMD_GET_DEVICE_TIME, new byte[0]);
    }


    /**
     * 复位设备
     */
    @Override
    public void resetTerminal() {
        // Goes through DatahubInit instead of posting a RequestData, and registers no callback.
        DatahubInit.getInstance().requestResetMpos(PackageUtils.CMD_DEVICE_RESET_MPOS);
    }

    /**
     * 设置平台的商户号、终端号和商户名称
     */
    @Override
    public void setTerminalTradeInfo(TerminalTradeEntity info, OnTerminalTradeListener listener) {
        LogUtils.debug("call setTerminalInfo()");
        byte[] cmd = PackageUtils.CMD_SET_TERMINAL_INFO;
        byte[] content;
        byte[] bMerNo;
        byte[] bTer;
        byte[] bMerName;
        // A null entity or listener returns without sending anything and without any callback.
        if (info == null || listener == null) {
            return;
        }
        tradeListener = listener;

        String merNo = info.getMerchantNum();
        String ter = info.getTerminalId();
        String merName = info.getMerchantName();
        //判断是否为空
        if (TextUtils.isEmpty(merNo) || TextUtils.isEmpty(ter) || TextUtils.isEmpty(merName)) {
            listener.onReceiveSetTerminalInfo(SetTerminalResultEnum.PARAMETER_ERROR);
            return;
        }
        //判断参数长度是否正确
        if (merNo.getBytes().length != 15 || ter.getBytes().length != 8) {
            listener.onReceiveSetTerminalInfo(SetTerminalResultEnum.PARAMETER_ERROR);
            return;
        }
        bMerNo = merNo.getBytes();
        bTer = ter.getBytes();
        bMerName = merName.getBytes();

        // Layout: 15 merchant bytes, 8 terminal bytes, a two-byte name length from
        // ByteUtils.int2BCDByteArray, then the name. A 12-byte name gives 15 + 8 + 2 + 12 = 37
        // bytes.
        content = new byte[bMerNo.length + bTer.length + bMerName.length + 2];
        int index = 0;
        //商户号
        System.arraycopy(bMerNo, 0, content, index, bMerNo.length);

        index = index + bMerNo.length;
        //终端号
        System.arraycopy(bTer, 0, content, index, bTer.length);
        index = index + bTer.length;

        //商户名称
        byte[] bytemerLength = ByteUtils.int2BCDByteArray(bMerName.length);
        // Only the first two bytes of the length conversion are used; the two extra bytes counted
        // in the allocation hold them.
        content[index] = bytemerLength[0];
        index = index + 1;
        content[index] = bytemerLength[1];
        index = index + 1;
        System.arraycopy(bMerName, 0, content, index, bMerName.length);

        // The device's answer comes back as a SetTerminalInfoEntity and is mapped to a
        // SetTerminalResultEnum in its handler.
        sendCommand(cmd, content);
    }

    /**
     * 获取终端平台的商户号，终端号和商户名称
     */
    @Override
    public void getTerminalTradeInfo(OnTerminalTradeListener listener) {
        LogUtils.debug("call getTerminalInfo()");
        byte[] cmd = PackageUtils.CMD_GET_TERMINAL_INFO;
        // A null listener means nothing is sent, so no unhandled reply comes back.
        if (listener == null) {
            return;
        }
        tradeListener = listener;
        sendCommand(cmd, new byte[0]);
    }


    /**
     * 升级终端应用和固件，zip包先解压再选取升级文件
     */
    @Override
    public void updateTerminalFirmware(String filePath, OnUpdateFirmwareListener mListener) {
        // The listener is stored before validation; an empty path or a null listener returns with
        // no callback.
        firmwareListener = mListener;
        LogUtils.debug("onUpdatePosAppAndFirmware path：{},type:{}", filePath, ConnSession.getInstance().getConnectMachine());
        if (TextUtils.isEmpty(filePath) || mListener == null) {
            return;
        }
        String path = filePath;

        // Deletes what a previous package left in the extraction folder, so file selection only
        // sees the package being installed now.
        File mFile = new File(ConstUtils.UNZIPPATH);
        if (mFile.exists()) {
            FileUtils.deleteDir(mFile);
        }
        // Only .zip paths are extracted; any other path is passed as-is to the route selection
        // below.
        if (path.endsWith(".zip")) {
            try {
                boolean isSuccess = ZipUtils.unzipFile(path, ConstUtils.UNZIPPATH);
                if (isSuccess) {
                    String machineCode = ConnSession.getInstance().getMachineCode();
                    LogUtils.debug("machineCode:{}", machineCode);

                    // In separate mode the whole extracted folder goes to the queued pipeline and
                    // the method returns; the machine code is not used to pick a file.
                    if (ConnSession.getInstance().isUpgradeSeparately()) {
                        LogUtils.debug("走分离升级流程");
                        progressEntity = new UpdateProgressEntity();
                        startUpgrade(ConstUtils.UNZIPPATH);
                        return;
                    }
                    // Otherwise one file matching the machine code is chosen from the folder; an
                    // empty result means no matching file and is reported as UPDATE_FAIL.
                    path = ZipUtils.getDownLoadFilePath(ConstUtils.UNZIPPATH, machineCode);
                    LogUtils.debug("path:{}", path);
                    if (TextUtils.isEmpty(path)) {
                        mListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                        return;
                    }
                } else {
                    mListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    return;
                }
            } catch (Exception e1) {
                // Any exception during extraction or selection ends the update with UPDATE_FAIL.
                e1.printStackTrace();
                mListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                return;
            }
        }
        LogUtils.debug("1-path:{}", path);
        progressEntity = new UpdateProgressEntity();
        // Route choice: a download type of 1 uses CmdMgr, any other non-zero value uses the packet
        // transfer, and 0 decides by the connected machine, where K100 uses CmdMgr and everything
        // else the packet transfer.
        if (ConnSession.getInstance().getFirmwareDownType() != 0) {
            if (1 == ConnSession.getInstance().getFirmwareDownType()) {
                CmdMgr.getInstance().onUpdateCore(path);
            } else {
                prepareDownload(path);
            }
        } else if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100) {
            CmdMgr.getInstance().onUpdateCore(path);
        } else {
            prepareDownload(path);
        }
    }

    private void startUpgrade(String folderPath) {
        // Counters span every file of this upgrade, so they are reset once here and not in
        // prepareDownload.
        sentPackets = 1;
        packetTotal = 0;
        totalSize = 0;

        // A BehaviorSubject replays its latest value, so the true emitted in doOnSubscribe still
        // reaches zipWith if it subscribes afterwards; that first value releases the first file.
        resumeSubject = BehaviorSubject.create();
        updateSubscription = Observable.fromCallable(() -> {
                    // Runs at subscription time; the full list is kept in firmwareFiles for the
                    // core version check in DownloadContinueEvent.
                    firmwareFiles = UpgradePackage.listUpgradePackages(folderPath);
                    return firmwareFiles;
                })
                .flatMap(Observable::from)
                .filter(file -> {
                    // Builds a run of seventeen 'F' characters; an empty app version, or one
                    // containing that run, keeps isAppStatusK930 true.
                    String fillerF = "";
                    boolean isAppStatusK930 = true;
                    for (int i = 0; i < 17; i++) {
                        fillerF += "F";
                    }
                    if (!TextUtils.isEmpty(ConnSession.getInstance().getAppVersion()) && !ConnSession.getInstance().getAppVersion().toUpperCase().contains(fillerF)) {
                        isAppStatusK930 = false;
                    }
                    // 无应用状态下，跳过资源文件及版本相同的Core文件
                    if (isAppStatusK930 && UpgradePackage.PackageType.RES.equals(file.getType())) {
                        LogUtils.debug("无应用状态，跳过资源文件升级");
                        return false;
                    } else if (isAppStatusK930 && UpgradePackage.PackageType.CORE.equals(file.getType())) {
                        if (file.getVersion().equalsIgnoreCase(ConnSession.getInstance().getFirmwareVersion())) {
                            LogUtils.debug("无应用状态，Core版本相同，跳过Core文件升级");
                            return false;
                        }
                    }
                    try {
                        // Sizes are summed inside the filter, so only kept files count; if reading
                        // a size fails, the file is still kept without adding its size.
                        totalSize = totalSize + FileOperation.getFileSizes(new File(file.getPath()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                })
                .toSortedList((f1, f2) -> f1.getType().ordinal() - f2.getType().ordinal())
                .flatMap(Observable::from)
                .zipWith(resumeSubject, (file, continueEvent) -> file)
                .doOnTerminate(() -> {
                    // Completing the subject when the queue ends or fails, so no gate value is
                    // left waiting.
                    resumeSubject.onCompleted();
                })
                .doOnSubscribe(() -> resumeSubject.onNext(true))
                .doOnNext(currentFile -> {
                    this.currentFile = currentFile;
                    LogUtils.debug("当前文件配置 {}", this.currentFile);
                })
                .switchIfEmpty(Observable.error(new IllegalArgumentException("无需升级")))
                .subscribe(file -> prepareDownload(file.getPath()), error -> {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                });
    }

    public void onEvent(InnerEvent.DownloadContinueEvent ev) {
        LogUtils.debug("收到继续下载事件");
        // Stopping the reconnect loop also clears the waiting-for-reboot flag through its
        // doOnUnsubscribe. This relies on waitForReboot having run earlier in the same upgrade.
        rebootSubscription.unsubscribe();
        // After the reboot, every CORE package's version must equal the firmware version now
        // reported. Any mismatch aborts the queue, which reports UPDATE_FAIL.
        for (UpgradePackage firmwareFile : firmwareFiles) {
            if (UpgradePackage.PackageType.CORE.equals(firmwareFile.getType())) {
                if (!firmwareFile.getVersion().equalsIgnoreCase(ConnSession.getInstance().getFirmwareVersion())) {
                    LogUtils.error("core版本不一致，core升级失败");
                    resumeSubject.onError(new OperationCanceledException("core版本不一致"));
                    return;
                }
            }
        }
        // All core versions match, so the next queued file is released.
        resumeSubject.onNext(true);
    }

    public void onEvent(InnerEvent.RebootWaitEvent ev) {
        LogUtils.debug("收到取消自动重连事件");
        // Cancels the reconnect loop and aborts the remaining queue; the pipeline's error handler
        // reports UPDATE_FAIL.
        rebootSubscription.unsubscribe();
        resumeSubject.onError(new OperationCanceledException());
    }

    private void prepareDownload(String file) {
        // Per-file state: packet numbering restarts at 1 and resultState is set back to
        // in-progress.
        packetIndex = 1;
        resultState = 1;
        // Block size: a download size of 1 gives 512, any other non-zero value gives 1024, and 0
        // decides by machine, where K100S gets 512 and others get 1024.
        if (ConnSession.getInstance().getFirmwareDownSize() != 0) {
            if (1 == ConnSession.getInstance().getFirmwareDownSize()) {
                blockSize = 512;
            } else {
                blockSize = 1024;
            }
        } else if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
            blockSize = 512;
        } else {
            blockSize = 1024;
        }

        // Rounded-up integer division, done before the result is stored as a double: 2500 bytes
        // with 1024-byte blocks gives (2500 + 1023) / 1024 = 3. totalSize is only reset by
        // startUpgrade.
        packetTotal = (totalSize + blockSize - 1) / blockSize;
        startTransfer(file);
    }

    @Override
    public void updateTerminalCore(String filePath, OnUpdateFirmwareListener mListener) {
        firmwareListener = mListener;
        progressEntity = new UpdateProgressEntity();
        if (ConnSession.getInstance().getFirmwareDownType() != 0) {
            if (1 == ConnSession.getInstance().getFirmwareDownType()) {
                CmdMgr.getInstance().onUpdateCore(filePath);
            } else {
                sendFileHeader(208, filePath);
            }
        } else if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100) {
            CmdMgr.getInstance().onUpdateCore(filePath);
        } else {
            sendFileHeader(208, filePath);
        }
    }

    private void startTransfer(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Reads the file's size up front; if that fails the transfer ends at once. resultState
            // is 1 after prepareDownload, so that path normally reports UPDATE_FAIL.
            file = new File(path);
            fileBean = new FileBean();
            try {
                fileBean.setFilePath(path);
                fileBean.setFileName(file.getName());
                fileBean.setFileLength(FileOperation.getFileSizes(file));
            } catch (Exception e) {
                e.printStackTrace();
                if (resultState == 0 && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                } else if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                return;
            }

            // Rounded-up block count: 10000 bytes with 1024-byte blocks is 9 full blocks plus 784
            // bytes, so 10 packets.
            if (fileBean.getFileLength() % blockSize == 0) {
                packetCount = fileBean.getFileLength() / blockSize;
            } else {
                packetCount = fileBean.getFileLength() / blockSize + 1;
            }

            LogUtils.debug("总包数 {}", packetCount);
            totalPackets = packetCount;
            // Files of fewer than 10 packets are refused, so with 1024-byte blocks anything up to
            // 9216 bytes ends in UPDATE_FAIL on either branch.
            if (packetCount < 10) {
                if (resultState == 0 && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                } else if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                return;
            }
            // Only files whose name ends in .bin are sent.
            if (!fileBean.getFileName().endsWith(".bin")) {
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                return;
            }

            // The formatter is created only here on the packet-transfer path, and the progress
            // handlers for this route depend on it.
            progressFormat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
            // The first block goes out as packet type 1; its reply arrives as a
            // ResultUpdateAppFirmwareEntity and drives the remaining packets.
            byte[] content = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize, blockSize);
            sendPacket(1, content);
        } else {
            // An empty path skips the null check on the listener that the other failure paths use.
            firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
        }
    }

    public void onEventMainThread(SetTerminalInfoEntity info) {
        LogUtils.debug("onReceive set terminalInfo result:{}", info.getState());
        // Maps the device's state code: 0 is SUCCESS, 1 is PARAMETER_ERROR, 2 is FAIL and any
        // other value is OTHER_ERROR.
        switch (info.getState()) {
            case 0:
                if (tradeListener != null) {
                    tradeListener.onReceiveSetTerminalInfo(SetTerminalResultEnum.SUCCESS);
                }
                break;
            case 1:
                if (tradeListener != null) {
                    tradeListener.onReceiveSetTerminalInfo(SetTerminalResultEnum.PARAMETER_ERROR);
                }
                break;
            case 2:
                if (tradeListener != null) {
                    tradeListener.onReceiveSetTerminalInfo(SetTerminalResultEnum.FAIL);
                }
                break;
            default:
                if (tradeListener != null) {
                    tradeListener.onReceiveSetTerminalInfo(SetTerminalResultEnum.OTHER_ERROR);
                }
                break;
        }
    }


    public void onEventMainThread(TerminalTradeEntity info) {
        LogUtils.debug("onReceive get terminalInfo()");

        // Passes the device's merchant and terminal data straight to the last stored trade
        // listener.
        if (tradeListener != null) {
            tradeListener.onReceiveGetTerminalInfo(info);
        }
    }

    public void onEventMainThread(TerminalInfoEntity info) {
        LogUtils.debug("onReceive TerminalInfo().sn:{}", info != null ? info.getSn() : "");
        // A null reply gives no callback, so the listener waits with no answer.
        if (info == null) {
            return;
        }
        if (terminalInfoListener != null) {
            terminalInfoListener.onGetTerminalInfo(info);
        }
    }

    public void onEventMainThread(BatteryInfoEntity entity) {
        if (entity == null) {
            return;
        }
        // State 0x00 is reported as true and every other state as false.
        if (entity.getState() == 0x00) {
            if (terminalInfoListener != null) {
                terminalInfoListener.onReceiveBatteryState(true);
            }
        } else {
            if (terminalInfoListener != null) {
                terminalInfoListener.onReceiveBatteryState(false);
            }
        }
    }

    public void onEventMainThread(DateTimeEntity entity) {
        if (entity == null) {
            return;
        }

        // Goes to the same shared listener as the info and battery replies.
        if (terminalInfoListener != null) {
            terminalInfoListener.onGetTerminalTime(entity);
        }
    }

    /**
     * 更新进度
     */
    @Override
    public void updateProgress(UpdateProgressEntity terminalUpdateProgressEntity) {

        // Called through processEntity by the reply handlers; it only logs and forwards, and
        // reports nothing if no firmware listener is set.
        LogUtils.debug("update Progress result {} ", terminalUpdateProgressEntity.getProgress() + "%");
        if (firmwareListener != null) {
            firmwareListener.onUpdateProcess(terminalUpdateProgressEntity);
        }
    }

    private void scheduleNextFile() {
        // Waits the current package's interval in milliseconds, then releases the next file. The
        // timer fires on RxJava's computation scheduler, so the next file's first packet is sent
        // from that thread.
        Observable.timer(currentFile.getInterval(), TimeUnit.MILLISECONDS)
                .subscribe(tick -> {
                    LogUtils.debug("发起下一个文件下载事件");
                    resumeSubject.onNext(true);
                });
    }

    private void waitForReboot() {
        // Tries to reconnect while the device reboots after a CORE package, until a
        // DownloadContinueEvent or RebootWaitEvent stops the loop or it times out.
        final long checkIntervalSecond = 5;
        final long rebootWaitDurationSecond = 60;
        // Fires at 5, 10, ... seconds; takeWhile keeps ticks 0 to 11, since 5 × 11 = 55 < 60, so
        // 12 connect attempts are posted. Tick 12 fails the test and completes the stream.
        rebootSubscription = Observable.interval(checkIntervalSecond, checkIntervalSecond, TimeUnit.SECONDS)
                .takeWhile(tick -> checkIntervalSecond * tick < rebootWaitDurationSecond)
                .doOnSubscribe(() -> {
                    LogUtils.debug("置起等待重启标志");
                    // The flag is set for the whole wait and cleared on unsubscribe, which happens
                    // on explicit cancel and also after completion or error.
                    ConnSession.getInstance().setWaitingForReboot(true);
                })
                .doOnUnsubscribe(() -> {
                    LogUtils.debug("清除等待重启标志");
                    ConnSession.getInstance().setWaitingForReboot(false);
                })
                .subscribe(tick -> {
                    LogUtils.debug("发起自动重连尝试{}次", tick + 1);
                    // Each attempt posts a Connect to the last connected MAC over SPP, with the
                    // same machine type.
                    EventBus.getDefault().post(new Event.Connect(
                            ConnSession.getInstance().getLastConnectedMAC(),
                            Event.ConnectType.SPP,
                            false,
                            ConnSession.getInstance().getConnectMachine()));
                }, error -> {
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                }, () -> {
                    // Completion means all attempts ran out without a continue or cancel event, so
                    // a disconnect is posted and the update fails.
                    LogUtils.error("等待core重启自动重连超时");
                    EventBus.getDefault().post(new Event.Disconnected(Event.ErrorCode.DeviceDisConnected));
                    if (firmwareListener != null) {
                        firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                    }
                });
    }

    /**
     * 处理应用和固件升级包的响应，继续发送下一包
     */
    public void onEvent(ResultUpdateAppFirmwareEntity entity) {
        // Separate mode: progress is sentPackets / packetTotal over all queued files, so 12 of 30
        // packets shows 40.00. A null reply reports state 1 and fails.
        if (ConnSession.getInstance().isUpgradeSeparately()) {
            if (entity == null) {
                progressEntity.setState(1);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((sentPackets / packetTotal) * 100.00)));
                processEntity.updateProgress(progressEntity);
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                return;
            }
            LogUtils.debug("第 {} 包, 响应状态 {}, 响应码 {}", packetIndex, entity.getRespondState(), entity.getRespondCode());
            // Any response code other than "00" fails the whole update; with "00", progress is
            // reported before the next step.
            if ("00".equals(entity.getRespondCode())) {
                progressEntity.setState(0);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((sentPackets / packetTotal) * 100.00)));
                processEntity.updateProgress(progressEntity);
                // State 0x03 means the device accepted the current file's last packet.
                if (entity.getRespondState() == 0x03) {     //当前文件下载完成
                    // Once the last file has been released, the zipped queue completes and the
                    // subscription counts as unsubscribed, so finishing this file finishes the
                    // upgrade.
                    if (updateSubscription.isUnsubscribed()) {
                        progressEntity.setState(0);
                        progressEntity.setProgress(100.0);
                        processEntity.updateProgress(progressEntity);
                        LogUtils.debug("文件全部下载完成");
                        if (firmwareListener != null) {
                            firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                        }
                        return;
                    }
                    // A finished CORE package makes the device reboot, so the reconnect wait is
                    // started; any other type releases the next file after its interval.
                    if (!UpgradePackage.PackageType.CORE.equals(currentFile.getType())) {
                        scheduleNextFile();
                    } else {
                        waitForReboot();
                    }
                    return;
                }
                packetIndex++;
                sentPackets++;
                // When the incremented index reaches packetCount, the last packet is sent as type
                // 3 with only the bytes that remain: for 10000 bytes in 1024-byte blocks, 10000 −
                // 9 × 1024 = 784.
                if (packetIndex == packetCount) {
                    byte[] content;
                    if (fileBean.getFileLength() % blockSize == 0) {
                        content = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize, blockSize);
                    } else {
                        content = FileOperation.readFileByRandomAccess(fileBean, packetIndex,
                                fileBean.getFileLength() - (packetCount - 1) * blockSize, blockSize);
                    }
                    sendPacket(3, content);

                } else {
                    // Middle packets are full blocks of type 2.
                    byte[] content = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize, blockSize);
                    sendPacket(2, content);
                }

            } else {
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            }
        } else {
            // Non-separate mode: progress is packetIndex / totalPackets for the single file,
            // computed before the index advances.
            if (entity == null) {
                progressEntity.setState(1);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                processEntity.updateProgress(progressEntity);
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                return;
            }
            LogUtils.debug("第 i 包, 响应状态, 响应码 {} {} {}", packetIndex, entity.getRespondState(), entity.getRespondCode());

            // State 0x01 answers the first packet. Because startTransfer requires at least 10
            // packets, the second packet is never the last, so it is always sent as type 2.
            if (entity.getRespondState() == 0x01) {
                LogUtils.debug("xgdUpload_-1:{}", entity.getRespondCode());
                if (entity.getRespondCode().equals("00")) {
                    progressEntity.setState(0);
                    progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                    processEntity.updateProgress(progressEntity);
                    packetIndex++;
                    byte[] content = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize, blockSize);
                    sendPacket(2, content);
                } else if (entity.getRespondCode().equals("01") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                } else if (entity.getRespondCode().equals("02") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                } else if (entity.getRespondCode().equals("04") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            } else if (entity.getRespondState() == 0x02) {
                LogUtils.debug("xgdUpload_-2:{}", entity.getRespondCode());
                if (entity.getRespondCode().equals("00")) {
                    progressEntity.setState(0);
                    progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                    processEntity.updateProgress(progressEntity);
                    packetIndex++;
                    // State 0x02 answers a middle packet; the last-packet check and remainder
                    // length work as in the separate branch.
                    if (packetIndex == packetCount) {
                        byte[] content;
                        if (fileBean.getFileLength() % blockSize == 0) {
                            content = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize, blockSize);
                        } else {
                            content = FileOperation.readFileByRandomAccess(fileBean, packetIndex,
                                    fileBean.getFileLength() - (packetCount - 1) * blockSize, blockSize);
                        }
                        sendPacket(3, content);

                    } else {
                        byte[] content = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize, blockSize);
                        sendPacket(2, content);
                    }
                } else if (entity.getRespondCode().equals("01") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                } else if (entity.getRespondCode().equals("02") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                } else if (entity.getRespondCode().equals("04") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            } else if (entity.getRespondState() == 0x03) {
                LogUtils.debug("xgdUpload_-3:{}", entity.getRespondCode());
                // State 0x03 with "00" ends the file successfully and sets resultState to 0, which
                // later events of other states also report as SUCCESS.
                if (entity.getRespondCode().equals("00") && firmwareListener != null) {
                    resultState = 0;
                    progressEntity.setState(resultState);
                    progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                    processEntity.updateProgress(progressEntity);
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                } else if (entity.getRespondCode().equals("01") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                } else if (entity.getRespondCode().equals("02") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                } else if (entity.getRespondCode().equals("04") && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            } else {
                LogUtils.debug("xgdUpload_-4:{}", entity.getRespondCode());
                // Any other state reports progress with the current resultState and finishes with
                // SUCCESS only if a final "00" was already received.
                progressEntity.setState(resultState);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                processEntity.updateProgress(progressEntity);
                if (resultState == 0 && firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                } else if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            }
        }
    }

    /**
     * Frames one packet: the entity's content, prefixed by a two-byte length from
     * int2BCDByteArray, then wrapped by TerminalByteUtil with the entity's request-state byte. A
     * 1030-byte content becomes 1032 bytes before wrapping.
     */
    private void sendPacket(int packetType, byte[] content) {
        byte[] cmd = PackageUtils.CMD_TERMINAL_UPDATE_APP_FIRMWARE;
        UpdateAppFirmwareEntity entity = new UpdateAppFirmwareEntity(packetType, content);
        byte[] bMsgContent = entity.getContent();
        byte[] sendData = new byte[bMsgContent.length + 2];
        byte[] bMsgLen = ByteUtils.int2BCDByteArray(bMsgContent.length);
        sendData[0] = bMsgLen[0];
        sendData[1] = bMsgLen[1];
        System.arraycopy(bMsgContent, 0, sendData, 2, bMsgContent.length);

        TerminalByteUtil terminalByteUtil = new TerminalByteUtil((byte) entity.getRequestState(), sendData);
        byte[] content2 = terminalByteUtil.toBytes();
        sendCommand(cmd, content2);
    }

    private void sendFileHeader(int commandId, String filePath) {
        // Starts a core download: resets the step machine and packet index and makes a fresh
        // progress object and formatter, so nothing carries over from an earlier transfer.
        file = new File(filePath);
        progressEntity = new UpdateProgressEntity();
        progressFormat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
        downloadStep = 1;
        packetIndex = 1;

        fileBean = new FileBean();
        try {
            fileBean.setFilePath(filePath);
            fileBean.setFileName(file.getName());
            fileBean.setFileLength(FileOperation.getFileSizes(file));
            LogUtils.debug("文件大小: {}", FileOperation.getFileSizes(file));
        } catch (Exception e) {
            e.printStackTrace();
            if (coreState == 0 && firmwareListener != null) {
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.SUCCESS);
            } else if (firmwareListener != null) {
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
            }
            return;
        }

        // Header of 30 bytes: 0x01, three zero bytes, 0x25, the file name as ASCII zero-padded to
        // 20 bytes, 4 size bytes from int2ByteArray, then the command id cast to a byte (208
        // becomes -48). That is 5 + 20 + 4 + 1 = 30.
        byte[] cmdContent = new byte[30];
        byte[] fileNameByte = new byte[20];
        byte[] fileNameNoExtByte = ByteUtils.string2ASCIIByteArray(fileBean.getFileName());
        byte[] fileSizeByte = ByteUtils.int2ByteArray(fileBean.getFileLength());
        // Names longer than 20 ASCII bytes cannot fit the header, so the download is refused.
        if (fileNameNoExtByte.length > 20) {
            LogUtils.debug("下载的文件名称过长");
            if (coreState == 0 && firmwareListener != null) {
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.SUCCESS);
            } else if (firmwareListener != null) {
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
            }
            return;
        }
        System.arraycopy(fileNameNoExtByte, 0, fileNameByte, 0, fileNameNoExtByte.length);
        cmdContent[0] = (byte) 0x01;
        cmdContent[1] = 0x00;
        cmdContent[2] = 0x00;
        cmdContent[3] = 0x00;

        cmdContent[4] = 0x25;
        int j = 5;
        for (int i = 0; i < fileNameByte.length; i++) {
            cmdContent[j] = fileNameByte[i];
            j++;
        }
        for (int i = 0; i < 4; i++) {
            cmdContent[j] = fileSizeByte[i];
            j++;
        }
        cmdContent[j] = (byte) commandId;
        LogUtils.debug("downfile : {}", ByteUtils.byteArray2HexStringWithSpace(cmdContent));
        // The device answers with a ResultVarL0Entity, handled while downloadStep is 1.
        sendDownloadCommand(cmdContent);
    }

    /**
     * 下载文件
     */
    public void onEvent(ResultVarL0Entity entity) {
        // Core download state machine. Step 1 handles the reply to the header, step 2 sends the
        // middle packets, and step 3 handles the final result. downloadStep is not reset here;
        // sendFileHeader resets it for each download.
        if (downloadStep == 1) {
            // A null reply to the header fails the download only if a listener is set.
            if (entity == null && firmwareListener != null) {
                progressEntity.setState(1);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                processEntity.updateProgress(progressEntity);
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                return;
            }
            LogUtils.debug("下载开始...............");
            byte[] result = entity.getVar();
            LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(result));
            // Only a 24-byte reply is processed, and only when bytes 0 and 2 are both 0x01;
            // anything else leaves the step at 1 with no callback.
            if (result.length == 24) {
                // A file no larger than one block goes as a single type 0x03 packet with index
                // bytes 0x00 0x01 and its full length, and the machine jumps to step 3.
                if (fileBean.getFileLength() <= blockSize) {
                    if (result[0] == 0x01 && result[2] == 0x01) {
                        byte[] cmdContent = new byte[fileBean.getFileLength() + 5];
                        byte[] packetLenthByte = ByteUtils.int2BCDByteArray(fileBean.getFileLength());
                        byte[] fileByte = FileOperation.readFileByByte(fileBean);
                        cmdContent[0] = (byte) 0x03;
                        cmdContent[1] = 0x00;
                        cmdContent[2] = (byte) 0x01;
                        cmdContent[3] = packetLenthByte[0];
                        cmdContent[4] = packetLenthByte[1];
                        System.arraycopy(fileByte, 0, cmdContent, 5, fileBean.getFileLength());
                        int cmdContentLen = fileBean.getFileLength();
                        LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(cmdContent));
                        sendDownloadCommand(cmdContent);
                        downloadStep = 3;
                        LogUtils.debug("下载结束");
                    }
                } else {
                    // Larger files: rounded-up block count, then block 1 is sent as type 0x02 with
                    // a two-byte index from short2ByteArrayHigh and a two-byte length from
                    // int2BCDByteArray.
                    packetCount = (fileBean.getFileLength() + blockSize - 1) / blockSize;
                    totalPackets = packetCount;
                    progressEntity.setState(0);
                    if (result[0] == 0x01 && result[2] == 0x01) {
                        LogUtils.debug("下载中...............");
                        byte[] cmdContent = new byte[blockSize + 5];
                        byte[] packetLenthByte = ByteUtils.int2BCDByteArray(blockSize);
                        byte[] fileByte = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize);
                        byte[] packetIndexByte = ByteUtils.short2ByteArrayHigh((short) packetIndex);
                        cmdContent[0] = 0x02;
                        cmdContent[1] = packetIndexByte[0];
                        cmdContent[2] = packetIndexByte[1];
                        cmdContent[3] = packetLenthByte[0];
                        cmdContent[4] = packetLenthByte[1];
                        System.arraycopy(fileByte, 0, cmdContent, 5, blockSize);
                        int cmdContentLen = blockSize;
                        LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(cmdContent));
                        // Progress is reported before each send, so with 20 packets the first
                        // block shows 5.00.
                        progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                        processEntity.updateProgress(progressEntity);
                        sendDownloadCommand(cmdContent);
                        packetIndex++;
                        downloadStep = 2;
                    }
                }
            }

        } else if (downloadStep == 2) {
            // The step-2 reply itself is not read: any event advances to the next block, even a
            // null one.
            if (packetIndex < packetCount) {
                LogUtils.debug("下载中...............");
                byte[] cmdContent = new byte[blockSize + 5];
                byte[] packetLenthByte = ByteUtils.int2BCDByteArray(blockSize);
                byte[] fileByte = FileOperation.readFileByRandomAccess(fileBean, packetIndex, blockSize);
                byte[] packetIndexByte = ByteUtils.short2ByteArrayHigh((short) packetIndex);

                cmdContent[0] = 0x02;
                cmdContent[1] = packetIndexByte[0];
                cmdContent[2] = packetIndexByte[1];
                cmdContent[3] = packetLenthByte[0];
                cmdContent[4] = packetLenthByte[1];
                System.arraycopy(fileByte, 0, cmdContent, 5, blockSize);
                int cmdContentLen = blockSize;
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(cmdContent));
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                processEntity.updateProgress(progressEntity);
                sendDownloadCommand(cmdContent);
                packetIndex++;
                downloadStep = 2;
            } else if (packetIndex == packetCount) {
                LogUtils.debug("下载结束...............");
                int lastContentLen = fileBean.getFileLength() - (packetIndex - 1) * blockSize;
                LogUtils.debug("最后剩余的长度为：{}", lastContentLen);
                byte[] cmdContent = new byte[lastContentLen + 5];
                byte[] packetLenthByte = ByteUtils.int2BCDByteArray(lastContentLen);
                byte[] fileByte = FileOperation.readFileByRandomAccess(fileBean, packetIndex, lastContentLen);
                byte[] packetIndexByte = ByteUtils.short2ByteArrayHigh((short) packetIndex);

                cmdContent[0] = 0x03;
                cmdContent[1] = packetIndexByte[0];
                cmdContent[2] = packetIndexByte[1];
                cmdContent[3] = packetLenthByte[0];
                cmdContent[4] = packetLenthByte[1];
                System.arraycopy(fileByte, 0, cmdContent, 5, lastContentLen);
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(cmdContent));
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                processEntity.updateProgress(progressEntity);
                sendDownloadCommand(cmdContent);
                downloadStep = 3;
            }

        } else if (downloadStep == 3) {
            // Step 3 handles the device's verdict on the whole file; a null reply fails only if a
            // listener is set.
            if (entity == null && firmwareListener != null) {

                progressEntity.setState(1);
                progressEntity.setProgress(Double.parseDouble(progressFormat.format((packetIndex / totalPackets) * 100.00)));
                processEntity.updateProgress(progressEntity);
                firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                return;
            }
            byte[] result = entity.getVar();
            LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(result));
            // Only replies whose first byte is 0x03 are judged; byte 3 is the status, with 0x00
            // meaning success and 0x01 to 0x04 the logged failure kinds.
            if (result[0] == 0x03) {
                if (result[3] == 0x00) {
                    progressEntity.setState(0);
                    LogUtils.debug("下载成功");
                } else if (result[3] == 0x01) {
                    progressEntity.setState(1);
                    LogUtils.debug("参数错误");
                } else if (result[3] == 0x02) {
                    progressEntity.setState(1);
                    LogUtils.debug("命令失败");
                } else if (result[3] == 0x03) {
                    progressEntity.setState(1);
                    LogUtils.debug("空间不足");
                } else if (result[3] == 0x04) {
                    progressEntity.setState(1);
                    LogUtils.debug("非法命令序列");
                }
                processEntity.updateProgress(progressEntity);
                // Any status other than 0x00, including values not listed above, ends in
                // UPDATE_FAIL; for those unlisted values the progress state is not changed first.
                if (result[3] == 0x00 && firmwareListener != null) {
                    firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.SUCCESS);
                } else if (firmwareListener != null) {
                    firmwareListener.onUpdateCore(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
            }
        }
    }

    private void sendDownloadCommand(byte[] content) {
        // Both header and blocks use the same download command; the step machine tells their
        // replies apart.
        byte[] cmd = PackageUtils.CMD_DOWNLOAD_FILE;
        sendCommand(cmd, content);
    }

    /*
     * ota 升级回调
     */
    public void onEventMainThread(OtaEvent.OtaResult event) {
        // Results of the CmdMgr route. RESULT_SUCCESS reports success, every ERR code reports
        // UPDATE_FAIL, and any other code is ignored. RESULT_UPDATING passes the percentage to
        // onUpdateProcess directly rather than through updateProgress, and skips a null progress
        // info.
        switch (event.getResultcode()) {
            case RESULT_SUCCESS:
                LogUtils.info("RESULT_SUCCESS");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.SUCCESS);
                }
                break;
            case RESULT_UPDATING:
                LogUtils.info("RESULT_UPDATING");
                OtaEvent.ProgressInfo info = event.getInfo();
                if (info == null) {
                    break;
                }
                if (firmwareListener != null) {
                    progressEntity.setProgress(info.getPersent());
                    firmwareListener.onUpdateProcess(progressEntity);
                    LogUtils.info("info.getPersent()--->" + info.getPersent() + "\t" + " info.getSpeed()" + info.getSpeed() + "\t" + "info.getTime()" + info.getTime());
                }
                break;
            case ERR_FILE_NOT_EXIST:
                LogUtils.info("ERR_FILE_NOT_EXIST");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;
            case ERR_NOT_CONNECT:
                LogUtils.info("ERR_NOT_CONNECT");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;
            case ERR_NOT_SUPPORT_OTA:
                LogUtils.info("ERR_NOT_SUPPORT_OTA");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;
            case ERR_OTHER:
                LogUtils.info("ERR_OTHER");
                if (firmwareListener != null) {
                    firmwareListener.onUpdatePosAppAndFirmware(OnUpdateFirmwareResultEnum.UPDATE_FAIL);
                }
                break;
            default:
                break;
        }
    }
}
