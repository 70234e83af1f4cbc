package com.dorvovan.oaf.mpos;

import android.graphics.Bitmap;
import android.os.OperationCanceledException;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.ConstUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.common.FileUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.common.ZipUtils;
import com.dorvovan.oaf.apiv2.CallBackDeviceInterface;
import com.dorvovan.oaf.apiv2.RequestDeviceInterface;
import com.dorvovan.oaf.device.IProcess;
import com.dorvovan.oaf.device.MultiLineAttributes;
import com.dorvovan.oaf.device.MultiLineTransBytes;
import com.dorvovan.oaf.device.Param1Var;
import com.dorvovan.oaf.device.PrinterData;
import com.dorvovan.oaf.device.ResultUpdateAppFirmware;
import com.dorvovan.oaf.device.ResultVarL0;
import com.dorvovan.oaf.device.UpdateAppFirmwareBean;
import com.dorvovan.oaf.device.UpdateProgress;
import com.dorvovan.oaf.mpos.upgrade.UpgradePackage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import oaf.datahub.DatahubInit;
import oaf.datahub.protocol.CmdMgr;
import oaf.datahub.protocol.OtaEvent;
import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

import org.scf4a.ConnSession;
import org.scf4a.Event;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

public class DeviceAPI implements RequestDeviceInterface, IProcess {

    private CallBackDeviceInterface callback;
    /**
     * Progress goes through this IProcess reference, which points at this same instance, so
     * updateProgress below handles every progress report made by the download handlers.
     */
    private IProcess process = this;
    private FileBean fileBean;
    private UpdateProgress progress;
    private File file;
    /**
     * Number of packets in the file being sent; reaching it decides when the last packet goes out.
     */
    private int packetTotal = 1;
    /**
     * Result code reported on some failures of the packet download; prepareDownload resets it to 1
     * and a successful final reply sets it to 0.
     */
    private int failureCode = 1;
    /**
     * Reported through onReceiveUpdateCore when the core file header cannot be built.
     */
    private int coreErrorCode = -1;
    /**
     * Bytes per packet; 1024 until prepareDownload picks 512 or 1024, and the core file download
     * uses whatever value is current at that time.
     */
    private int packetSize = 1024;
    private int packetNumber = 1;
    private DecimalFormat decimalFormat;
    /**
     * Shared by all instances; setCallback hands it the callback of whichever instance called
     * last.
     */
    private static DeviceCallbackHandler deviceEventHandler;
    /**
     * Instances registered on the bus, so that unRegister can remove them all and no instance is
     * registered twice.
     */
    private static final Set<DeviceAPI> registeredInstances = new HashSet<DeviceAPI>();
    /**
     * Packets sent across all files of the separate flow; it is reset only when a flow starts, so
     * overall progress keeps growing from file to file.
     */
    private int sentPackets = 1;
    /**
     * Packets needed for all files of the separate flow, computed from totalSize; it is the
     * divisor for overall progress and is read only in separate mode.
     */
    private double packetCount;
    /**
     * Same value as packetTotal held as a double, so the percentage division is not integer
     * division.
     */
    private double totalPackages;
    /**
     * Step of the core file download: 1 header sent, 2 middle packets being sent, 3 waiting for
     * the final result.
     */
    private int downloadState = 1;
    /**
     * Sum of the file sizes of the packages kept by the flow's filter.
     */
    private int totalSize;
    private List<UpgradePackage> upgradePackages;
    private Subscription flowSubscription;
    /**
     * Gate for the separate flow: each true it receives lets one more package through zipWith, and
     * an error pushed into it ends the whole flow.
     */
    private BehaviorSubject<Boolean> continueSubject;
    private UpgradePackage currentPackage;
    /**
     * Reconnect attempts made while a core package restarts the terminal; the continue and
     * reboot-wait events stop them.
     */
    private Subscription rebootSubscription;

    public DeviceAPI() {
        super();
        // A new handler replaces the static one on every construction; the one before is
        // unregistered first so that it stops receiving events. Both it and this instance are
        // registered only once on the default bus.
        if (deviceEventHandler != null && EventBus.getDefault().isRegistered(deviceEventHandler)) {
            EventBus.getDefault().unregister(deviceEventHandler);
        }
        deviceEventHandler = new DeviceCallbackHandler();
        if (!EventBus.getDefault().isRegistered(deviceEventHandler)) {
            EventBus.getDefault().register(deviceEventHandler);
        }
        if (registeredInstances.add(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Removes the shared handler and every registered instance from the bus and empties the set,
     * so a later constructor or setCallback registers again.
     */
    public static void unRegister() {
        EventBus.getDefault().unregister(deviceEventHandler);
        for (DeviceAPI api : registeredInstances) {
            EventBus.getDefault().unregister(api);
        }
        registeredInstances.clear();
    }

    public void setCallback(CallBackDeviceInterface callBackInterface) {
        // A null callback unregisters every instance, not only this one.
        if (callBackInterface == null) {
            unRegister();
        } else {
            callback = callBackInterface;
            deviceEventHandler.setCallBackDeviceInterface(callback);
            // Registration is repeated here because unRegister may have removed both the handler
            // and this instance earlier.
            if (!EventBus.getDefault().isRegistered(deviceEventHandler)) {
                EventBus.getDefault().register(deviceEventHandler);
            }
            if (registeredInstances.add(this)) {
                EventBus.getDefault().register(this);
            }
        }
    }

    private void sendRequest(byte[] cmd, byte[] param) {
        // Requests leave as RequestData events on the default bus rather than through a direct
        // call to the connection.
        EventBus.getDefault().post(new RequestData(cmd, param));
    }

    @Override
    public void requestDeviceInfo() {
        sendRequest(PackageUtils.CMD_DEVICE_GET_INFO, new byte[0]);
    }

    @Override
    public void requestCleanScreen() {

    }

    @Override
    public void requestResetMPos() {
        // Reset goes through DatahubInit with the reset command instead of being posted as a
        // RequestData.
        DatahubInit.getInstance().requestResetMpos(PackageUtils.CMD_DEVICE_RESET_MPOS);
    }

    @Override
    public void requestPosDataAndTime() {

    }

    @Override
    public void onShowMultiLine(MultiLineAttributes multiLineContent) {
        sendRequest(PackageUtils.CMD_SHOW_MULTI_LINE, MultiLineTransBytes.toBytes(multiLineContent));
    }

    @Override
    public void onUpdatePosAppAndFirmware(String filePath) {
        LogUtils.debug("onUpdatePosAppAndFirmware path：{},type:{}", filePath, ConnSession.getInstance().getConnectMachine());

        // A fresh progress object for each update; the reply handlers fill it and forward it.
        progress = new UpdateProgress();

        if (filePath.endsWith(".zip")) {
            try {

                // The unzip folder is emptied first so that files left from an earlier package
                // cannot be picked up.
                FileUtils.deleteDir(ConstUtils.UNZIPPATH);

                //解压文件
                boolean unzipFile = ZipUtils.unzipFile(filePath, ConstUtils.UNZIPPATH);
                if (!unzipFile) {
                    LogUtils.error("解压失败");
                    this.callback.onReceiveUpdatePosAppAndFirmware(1);
                    return;
                }

                String target = ConnSession.getInstance().getMachineCode();
                //走分离升级流程
                if (ConnSession.getInstance().isUpgradeSeparately()) {
                    LogUtils.debug("走分离升级流程");
                    startUpgradeFlow(ConstUtils.UNZIPPATH);
                    return;
                } else {
                    //获取原始app文件
                    filePath = ZipUtils.getDownLoadFilePath(ConstUtils.UNZIPPATH, target);
                    if (TextUtils.isEmpty(filePath)) {
                        this.callback.onReceiveUpdatePosAppAndFirmware(1);
                        return;
                    }
                }

            } catch (Exception e) {
                // Any exception during unzip or lookup reports failure 1.
                e.printStackTrace();
                this.callback.onReceiveUpdatePosAppAndFirmware(1);
                return;
            }
        }
        // Download type 0 lets the machine decide: K100 uses the CmdMgr OTA path and others the
        // packet download; type 1 always uses OTA and any other value the packet download. A path
        // that does not end in .zip comes straight here.
        if (ConnSession.getInstance().getFirmwareDownType() == 0) {
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100) {
                CmdMgr.getInstance().onUpdateCore(filePath);
            } else {
                prepareDownload(filePath);
            }
        } else if (1 == ConnSession.getInstance().getFirmwareDownType()) {
            CmdMgr.getInstance().onUpdateCore(filePath);
        } else {
            prepareDownload(filePath);
        }
    }

    private void startUpgradeFlow(String path) {

        // Counters for overall progress are reset for the new flow; totalSize is rebuilt by the
        // filter below.
        sentPackets = 1;
        packetCount = 0;
        totalSize = 0;
        // A BehaviorSubject keeps its latest value, so the first true emitted from doOnSubscribe
        // is not lost even if zipWith subscribes to it afterwards.
        continueSubject = BehaviorSubject.create();

        flowSubscription = Observable.fromCallable(() -> {
            // The listed packages are kept in upgradePackages so the continue event can check core
            // versions later.
            upgradePackages = UpgradePackage.listUpgradePackages(path);
            return upgradePackages;
        }).flatMap((Func1<List<UpgradePackage>, Observable<UpgradePackage>>) upgradePackages ->
                Observable.from(upgradePackages)
        ).filter((Func1<UpgradePackage, Boolean>) packet -> {

            //是否为无应用状态
            boolean idle = false;

            //无应用状态下的应用版本号
            StringBuilder defaultAppVersion = new StringBuilder();
            // An app version that is empty or contains seventeen F's marks a terminal with no app.
            for (int i = 0; i < 17; ++i) {
                defaultAppVersion.append("F");
            }

            //判断升级之前是否为空闲状态
            if (TextUtils.isEmpty(ConnSession.getInstance().getAppVersion())
                    || ConnSession.getInstance().getAppVersion().toUpperCase().contains(defaultAppVersion)) {
                idle = true;
            } else {
                idle = false;
            }

            // With no app, resource packages are dropped, and a core package is dropped when its
            // version equals the reported firmware version, case ignored.
            if (idle && UpgradePackage.PackageType.RES.equals(packet.getType())) {
                LogUtils.debug("无应用状态，跳过资源文件升级");
                return false;
            }

            if(idle && UpgradePackage.PackageType.CORE.equals(packet.getType())){
                if(packet.getVersion().equalsIgnoreCase(ConnSession.getInstance().getFirmwareVersion())) {
                    LogUtils.debug("无应用状态，Core版本相同，跳过Core文件升级");
                    return false;
                }
            }

            //计算总大小
            try {
                // Only kept packages count toward totalSize; a size that cannot be read adds
                // nothing and the package is still kept.
                totalSize += FileOperation.getFileSizes(new File(packet.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }).toSortedList((Func2<UpgradePackage, UpgradePackage, Integer>) (o1, o2) -> {
            //按照类型顺序排序
            return o1.getType().ordinal() - o2.getType().ordinal();
        }).flatMap((Func1<List<UpgradePackage>, Observable<UpgradePackage>>) packs -> {
            // toSortedList waits for every package, so totalSize is final before the first package
            // reaches prepareDownload; packages come out ordered by the ordinal of their type.
            return Observable.from(packs);
        }).zipWith(continueSubject, (upgradePackage, whatever) -> {
            //由continueSubject控制下一个文件的发送时机
            return upgradePackage;
        }).doOnTerminate(() -> {
            continueSubject.onCompleted();
        }).doOnSubscribe(() -> {
            // The first true releases the first package at once; later ones come from
            // scheduleNextFile or the continue event.
            continueSubject.onNext(true);
        }).doOnNext(packet -> {
            // currentPackage tells the reply handler whether the file just finished is a core
            // package.
            currentPackage = packet;
            LogUtils.debug("当前文件配置 {}", currentPackage);
        }).switchIfEmpty(Observable.error(new IllegalArgumentException("无升级文件或无需升级"))).subscribe(packet -> {
            // Each released package starts its own packet download; the next one waits until this
            // file's last packet is confirmed.
            prepareDownload(packet.getPath());
        }, throwable -> {
            LogUtils.error("升级错误，原因 {}", throwable.getMessage());
            callback.onReceiveUpdatePosAppAndFirmware(1);
        });
    }

    private void prepareDownload(String path) {
        // Per-file counters reset before each download, so failureCode is 1 again even after an
        // earlier success.
        packetNumber = 1;
        failureCode = 1;
        //每包数据大小，默认1024
        if (ConnSession.getInstance().getFirmwareDownSize() == 0) {
            if (ConnSession.getInstance().getConnectMachine() == Event.ConnectMachine.K100S) {
                packetSize = 512;
            } else {
                packetSize = 1024;
            }
        } else if (1 == ConnSession.getInstance().getFirmwareDownSize()) {
            packetSize = 512;
        } else {
            packetSize = 1024;
        }

        ConnSession.getInstance().getFirmwareVersion();
        //总包数
        packetCount = ((totalSize + packetSize - 1) / packetSize);
        startFileDownload(path);
    }

    @Override
    public void onUpdateCore(String filePath, int mType) {
        // A new progress object for this core update.
        progress = new UpdateProgress();

        // Download type 0 follows mType: 1 sends the header of the core file download, 2 uses the
        // OTA path and any other mType does nothing; type 1 always sends the header and other
        // types use OTA.
        if (ConnSession.getInstance().getFirmwareDownType() == 0) {
            if (mType == 1) {
                // 208 becomes the header's last byte after the cast to one byte.
                sendFileHeader(208, filePath);
            } else if (mType == 2) {
                CmdMgr.getInstance().onUpdateCore(filePath);
            }
        } else if (1 == ConnSession.getInstance().getFirmwareDownType()) {
            sendFileHeader(208, filePath);
        } else {
            CmdMgr.getInstance().onUpdateCore(filePath);
        }
    }

    @Override
    public void onRequestBatteryState() {
        sendRequest(PackageUtils.CMD_GET_BAT, new byte[0]);
    }

    @Override
    public void onRequestSetSn(String sn, String tid) {

        // Parameter layout is [sn length][sn bytes][tid length][tid bytes]; sn AB and tid 123 give
        // the 7 bytes 2, A, B, 3, 1, 2, 3.
        byte[] bSn = sn.getBytes();
        int bSnLen = bSn.length;
        byte[] bTid = tid.getBytes();
        int bTidLen = bTid.length;
        // 申请内存
        byte[] req2mcuParam = new byte[1 + bTidLen + 1 + bSnLen];
        // Each length takes one byte, so only its low 8 bits are kept: a 300-byte value would
        // store 44.
        req2mcuParam[0] = (byte) bSnLen;
        System.arraycopy(bSn, 0, req2mcuParam, 1, bSnLen);
        req2mcuParam[1 + bSnLen] = (byte) bTidLen;
        System.arraycopy(bTid, 0, req2mcuParam, 2 + bSnLen, bTidLen);
        sendRequest(PackageUtils.CMD_SET_SN_1, req2mcuParam);
    }

    @Override
    public void onRequestGetSn() {
        sendRequest(PackageUtils.CMD_GET_SN, new byte[0]);
    }

    private void startFileDownload(String filePath) {
        // Without a callback nothing is sent and nothing is reported.
        if (callback != null) {
            file = new File(filePath);
            fileBean = new FileBean();
            try {
                fileBean.setFilePath(filePath);
                fileBean.setFileName(file.getName());
                fileBean.setFileLength(FileOperation.getFileSizes(file));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onReceiveUpdatePosAppAndFirmware(failureCode);
                return;
            }
            // 总包数
            packetTotal = (fileBean.getFileLength() + packetSize - 1) / packetSize;
            LogUtils.debug("总包数 {}", packetTotal);
            totalPackages = (double) packetTotal;

            // Files of fewer than 10 packets are refused with failureCode, which is 1 here because
            // prepareDownload set it; with 1024-byte packets a file needs more than 9216 bytes.
            if (packetTotal < 10) {
                callback.onReceiveUpdatePosAppAndFirmware(failureCode);
                return;
            }

            if (!fileBean.getFileName().endsWith(".bin")) {
                callback.onReceiveUpdatePosAppAndFirmware(1);
                return;
            }
            // Locale.US keeps a dot as the decimal separator, so the formatted percentage can be
            // parsed back by Double.parseDouble.
            decimalFormat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
            // The first packet goes out with package state 1; onEvent(ResultUpdateAppFirmware)
            // sends the rest as each reply arrives.
            byte[] appOrFirmware = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize, packetSize);
            sendDownloadFile(1, appOrFirmware);

        }
    }

    public void onEvent(InnerEvent.DownloadContinueEvent continueEvent) {
        LogUtils.debug("收到继续下载事件");
        // Stops the reconnect attempts, which also clears the waiting-for-reboot flag.
        rebootSubscription.unsubscribe();
        //在继续下载之前进行版本校验
        for (UpgradePackage upgradePackage : upgradePackages) {
            if (UpgradePackage.PackageType.CORE.equals(upgradePackage.getType())) {
                if (!upgradePackage.getVersion().equalsIgnoreCase(ConnSession.getInstance().getFirmwareVersion())) {
                    LogUtils.error("core版本不一致，core升级失败");
                    continueSubject.onError(new OperationCanceledException("core版本不一致"));
                    return;
                }
            }
        }

        // Releases the next package through zipWith.
        continueSubject.onNext(true);
    }

    public void onEvent(InnerEvent.RebootWaitEvent waitEvent) {
        LogUtils.debug("收到取消自动重连事件");
        // A manual connection ends the waiting and fails the whole flow, which reports 1.
        rebootSubscription.unsubscribe();
        continueSubject.onError(new OperationCanceledException("用户已手动连接蓝牙"));
    }

    public void onEvent(ResultUpdateAppFirmware resultUpdateAppFirmware) {
        //分离升级，统计文件下载进度
        if (ConnSession.getInstance().isUpgradeSeparately()) {
            // A null reply marks the transfer failed and reports 1.
            if (resultUpdateAppFirmware == null) {
                progress.setState(1);
                progress.setProgress(Double.parseDouble(decimalFormat.format(((double) sentPackets) / packetCount * 100)));
                this.process.updateProgress(progress);
                LogUtils.error("收不到响应包");
                callback.onReceiveUpdatePosAppAndFirmware(1);
            } else {
                LogUtils.debug("第 {} 包, 响应状态 {}, 响应码 {}", packetNumber, resultUpdateAppFirmware.getRespondState(), resultUpdateAppFirmware.getRespondCode());
                // Any code other than 00 reports 2, whatever the respond state.
                if ("00".equals(resultUpdateAppFirmware.getRespondCode())) {
                    progress.setState(0);
                    progress.setProgress(Double.parseDouble(decimalFormat.format(((double) sentPackets) / packetCount * 100)));
                    process.updateProgress(progress);
                    // Respond state 3 confirms the file's last packet.
                    if (resultUpdateAppFirmware.getRespondState() == 3) {

                        //流程已断开
                        if (flowSubscription.isUnsubscribed()) {
                            progress.setState(0);
                            progress.setProgress(100);
                            process.updateProgress(progress);
                            LogUtils.debug("文件全部下载完成");
                            callback.onReceiveUpdatePosAppAndFirmware(0);
                            return;
                        }

                        // Other packages move on after their interval; a core package first waits
                        // for the terminal to reconnect.
                        if (!UpgradePackage.PackageType.CORE.equals(currentPackage.getType())) {
                            scheduleNextFile();
                        } else {
                            startReconnect();
                        }
                        return;
                    }

                    // Otherwise the next packet goes out, with state 3 when it is the file's last
                    // and state 2 before that.
                    packetNumber = packetNumber + 1;
                    sentPackets = sentPackets + 1;
                    if (packetNumber == packetTotal) {
                        byte[] fileLastPacketContent;
                        // The last packet is full when the size is a multiple of packetSize;
                        // otherwise it holds the rest, for example 2500 - 2 * 1024 = 452 bytes of
                        // 3 packets.
                        if (fileBean.getFileLength() % packetSize == 0) {
                            fileLastPacketContent = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize, packetSize);
                        } else {
                            fileLastPacketContent = FileOperation.readFileByRandomAccess(fileBean, packetNumber,
                                    fileBean.getFileLength() - (packetTotal - 1) * packetSize, packetSize);
                        }
                        sendDownloadFile(3, fileLastPacketContent);
                    } else {
                        byte[] fileContent3 = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize, packetSize);
                        sendDownloadFile(2, fileContent3);
                    }
                } else {
                    callback.onReceiveUpdatePosAppAndFirmware(2);
                }
            }
        } else {
            // Outside the separate flow a null reply reports failure 1.
            if (resultUpdateAppFirmware == null) {
                progress.setState(1);
                progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                this.process.updateProgress(progress);
                callback.onReceiveUpdatePosAppAndFirmware(1);
                return;
            }
            LogUtils.debug("第 {} 包, 响应状态 {}, 响应码 {}", packetNumber, resultUpdateAppFirmware.getRespondState(), resultUpdateAppFirmware.getRespondCode());

            // The reply to the first packet sends the second as a middle packet without a
            // last-packet check; the 10-packet minimum in startFileDownload means the second is
            // never the last.
            if (resultUpdateAppFirmware.getRespondState() == 1) {
                if (!resultUpdateAppFirmware.getRespondCode().equals("00")) {
                    callback.onReceiveUpdatePosAppAndFirmware(2);
                } else {
                    progress.setState(0);
                    progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                    process.updateProgress(progress);
                    packetNumber += 1;
                    byte[] fileContent1 = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize, packetSize);
                    sendDownloadFile(2, fileContent1);
                }
            } else if (resultUpdateAppFirmware.getRespondState() == 2) {
                if (!resultUpdateAppFirmware.getRespondCode().equals("00")) {
                    callback.onReceiveUpdatePosAppAndFirmware(2);
                } else {
                    progress.setState(0);
                    progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                    process.updateProgress(progress);
                    packetNumber += 1;
                    if (packetNumber == packetTotal) {
                        byte[] fileLastPacketContent;
                        if (fileBean.getFileLength() % packetSize == 0) {
                            fileLastPacketContent = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize, packetSize);
                        } else {
                            fileLastPacketContent = FileOperation.readFileByRandomAccess(fileBean, packetNumber,
                                    fileBean.getFileLength() - (packetTotal - 1) * packetSize, packetSize);
                        }
                        sendDownloadFile(3, fileLastPacketContent);
                    } else {
                        byte[] fileContent2 = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize, packetSize);
                        sendDownloadFile(2, fileContent2);
                    }
                }
            } else if (resultUpdateAppFirmware.getRespondState() == 3) {
                if (!resultUpdateAppFirmware.getRespondCode().equals("00")) {
                    callback.onReceiveUpdatePosAppAndFirmware(2);
                } else {
                    // failureCode stays 0 until prepareDownload starts the next download, so later
                    // paths of this download that report failureCode report 0.
                    failureCode = 0;
                    progress.setState(failureCode);
                    progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                    process.updateProgress(progress);
                }
            } else {
                progress.setState(failureCode);
                progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                process.updateProgress(progress);
                callback.onReceiveUpdatePosAppAndFirmware(failureCode);
            }
        }
    }

    private void scheduleNextFile() {
        //文件发送间隔
        Observable.timer(currentPackage.getInterval(), TimeUnit.MILLISECONDS).subscribe(aLong -> {
            LogUtils.debug("发起下一个文件下载事件");
            continueSubject.onNext(true);
        });
    }

    private void startReconnect() {

        // First attempt after 5 s, then every 4 s; takeWhile keeps ticks 0 to 14 because 15 * 4 =
        // 60 is not below 60, so there are 15 attempts, the last about 61 s in.
        rebootSubscription = Observable.interval(5, 4, TimeUnit.SECONDS).takeWhile(aLong -> {
            //最多60秒超时
            return aLong * 4 < 60;
        }).doOnSubscribe(() -> {
            LogUtils.debug("置起等待重启标志");
            // The waiting flag is set while attempts run and cleared when the subscription ends,
            // by completion or by the continue and reboot-wait events.
            ConnSession.getInstance().setWaitingForReboot(true);
        }).doOnUnsubscribe(() -> {
            LogUtils.debug("清除等待重启标志");
            ConnSession.getInstance().setWaitingForReboot(false);
        }).subscribe(aLong -> {
            LogUtils.debug("发起自动重连尝试{}次", (aLong + 1));
            // Each tick asks for an SPP connection to the last connected MAC for the current
            // machine type.
            EventBus.getDefault().post(new Event.Connect(ConnSession.getInstance().getLastConnectedMAC(), Event.ConnectType.SPP, false, ConnSession.getInstance().getConnectMachine()));
        }, t -> {
            LogUtils.error("自动重连异常");
            callback.onReceiveUpdatePosAppAndFirmware(1);
        }, () -> {
            LogUtils.error("等待core重启自动重连超时");
            EventBus.getDefault().post(new Event.DisConnect(Event.ConnectType.SPI));
            callback.onReceiveUpdatePosAppAndFirmware(1);
        });

    }

    private void sendDownloadFile(int packageState, byte[] appOrFirmware) {
        // Frame of the packet download: the request state byte from the bean, then 2 BCD length
        // bytes of the bean content, then the content itself.
        UpdateAppFirmwareBean appFirmwareBean = new UpdateAppFirmwareBean(packageState, appOrFirmware);
        byte[] appFirmwareBytes = appFirmwareBean.getContent();
        byte[] appFirmwarePacketLengthBytes = new byte[appFirmwareBytes.length + 2];
        byte[] appFirmwareBeanLength = ByteUtils.int2BCDByteArray(appFirmwareBytes.length);
        appFirmwarePacketLengthBytes[0] = appFirmwareBeanLength[0];
        appFirmwarePacketLengthBytes[1] = appFirmwareBeanLength[1];

        System.arraycopy(appFirmwareBytes, 0, appFirmwarePacketLengthBytes, 2, appFirmwareBytes.length);
        Param1Var appFirmwareParam1Var = new Param1Var((byte) appFirmwareBean.getRequestState(), appFirmwarePacketLengthBytes);
        sendRequest(PackageUtils.CMD_TERMINAL_UPDATE_APP_FIRMWARE, appFirmwareParam1Var.toBytes());
    }

    @Override
    public void updateProgress(UpdateProgress progress) {
        LogUtils.debug("update Progress result {} ", progress.getProgress() + "%");
        callback.onReceiveProcess(progress);
        // The int cast truncates, so 99.99 does not count; at 100 outside separate mode success 0
        // is reported here, both for the packet download and for the core file download.
        if (100 == (int) progress.getProgress() && !ConnSession.getInstance().isUpgradeSeparately()) {
            callback.onReceiveUpdatePosAppAndFirmware(0);
        }
    }

    private void sendFileHeader(int packetType, String downfilePath) {

        // Resets the core file download: downloadState 1 means the header is out and the next
        // ResultVarL0 is its reply.
        file = new File(downfilePath);
        progress = new UpdateProgress();
        decimalFormat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
        downloadState = 1;
        packetNumber = 1;
        fileBean = new FileBean();
        try {
            fileBean.setFilePath(downfilePath);
            fileBean.setFileName(file.getName());
            fileBean.setFileLength(FileOperation.getFileSizes(file));
            LogUtils.debug("文件大小: {}", FileOperation.getFileSizes(file));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReceiveUpdateCore(coreErrorCode);
            return;
        }
        byte filePacketType = (byte) packetType;
        byte[] downfile = new byte[30];
        byte[] downfileName = new byte[20];
        byte[] filePath = ByteUtils.string2ASCIIByteArray(fileBean.getFileName());
        byte[] fileLength = ByteUtils.int2ByteArray(fileBean.getFileLength());

        // A name over 20 ASCII bytes does not fit its field, so -1 is reported through
        // onReceiveUpdateCore.
        if (filePath.length > 20) {
            LogUtils.debug("下载的文件名称过长");
            callback.onReceiveUpdateCore(coreErrorCode);
            return;
        }

        System.arraycopy(filePath, 0, downfileName, 0, filePath.length);

        // Header of 30 bytes: 1, three zero bytes, 0x25, the name padded with zeros to 20 bytes at
        // 5 to 24, 4 length bytes at 25 to 28 and the packet type byte at 29.
        downfile[0] = 1;
        downfile[1] = 0x00;
        downfile[2] = 0x00;
        downfile[3] = 0x00;
        downfile[4] = 0x25;
        int index = 5;
        for (int i = 0; i < 20; i++) {
            downfile[index] = downfileName[i];
            index += 1;
        }
        for (int j = 0; j < 4; j++) {
            downfile[index] = fileLength[j];
            index += 1;
        }

        downfile[index] = filePacketType;
        byte[] downfiles = downfile;
        LogUtils.debug("downfile : {}", ByteUtils.byteArray2HexStringWithSpace(downfiles));
        onDownloadFileToPOS(downfiles);
    }

    public void onEvent(ResultVarL0 var) {
        // downloadState picks the step: 1 answers the header, 2 sends the remaining packets, 3
        // reads the final result.
        if (downloadState == 1) {
            if (var == null) {
                progress.setState(1);
                progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                this.process.updateProgress(progress);
                callback.onReceiveUpdateCore(1);
                return;
            }
            LogUtils.debug("下载开始...............");
            byte[] values = var.getVar();
            LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(values));
            // Only a 24-byte reply is acted on, and data is sent only when bytes 0 and 2 are both
            // 1; any other reply leaves the state unchanged and sends nothing.
            if (values.length == 24) {
                byte[] fileData;
                //不需要分包
                // 发送发包标志
                if (fileBean.getFileLength() <= packetSize) {
                    // A file no larger than packetSize goes in one frame: 0x03, 0x00, 0x01, 2 BCD
                    // length bytes, then the whole file.
                    if (values[0] == (byte) 0x01 && values[2] == (byte) 0x01) {
                        fileData = new byte[fileBean.getFileLength() + 5];
                        byte[] fileLengthByte = ByteUtils.int2BCDByteArray(fileBean.getFileLength());
                        byte[] fileContent = FileOperation.readFileByByte(fileBean);
                        fileData[0] = (byte) 0x03;
                        fileData[1] = (byte) 0x00;
                        fileData[2] = (byte) 0x01;
                        fileData[3] = fileLengthByte[0];
                        fileData[4] = fileLengthByte[1];
                        System.arraycopy(fileContent, 0, fileData, 5, fileBean.getFileLength());
                        int fileDataLength = fileBean.getFileLength();
                        LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(fileData));
                        onDownloadFileToPOS(fileData);
                        // No middle step: the next reply is read as the final result.
                        downloadState = 3;
                        LogUtils.debug("下载结束");

                    }
                } else {
                    // For example, (2500 + 1023) / 1024 gives 3 packets and 2048 bytes give 2. This
                    // count decides when the last packet is sent.
                    packetTotal = (fileBean.getFileLength() + packetSize - 1) / packetSize;
                    totalPackages = (double) packetTotal;
                    progress.setState(0);
                    //分包
                    if (values[0] == (byte) 0x01 && values[2] == (byte) 0x01) {
                        LogUtils.debug("下载中...............");
                        // Middle frame: 0x02, the packet number as 2 bytes, packetSize as 2 BCD
                        // bytes, then packetSize bytes of data.
                        fileData = new byte[packetSize + 5];
                        byte[] packetSizeByte = ByteUtils.int2BCDByteArray(packetSize);
                        byte[] fileContent = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize);
                        byte[] currentPacketNo = ByteUtils.short2ByteArrayHigh((short) packetNumber);
                        fileData[0] = (byte) 0x02;
                        fileData[1] = currentPacketNo[0];
                        fileData[2] = currentPacketNo[1];
                        fileData[3] = packetSizeByte[0];
                        fileData[4] = packetSizeByte[1];
                        System.arraycopy(fileContent, 0, fileData, 5, packetSize);
                        int fileDataLength = packetSize;
                        LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(fileData));
                        progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                        process.updateProgress(progress);
                        onDownloadFileToPOS(fileData);
                        // packetNumber now names the next packet to send.
                        packetNumber += 1;
                        downloadState = 2;
                    }
                }
            }
        } else if (downloadState == 2) {
            byte[] fileData;
            // Each reply in this state sends the next frame without reading the reply's content.
            if (packetNumber < packetTotal) {
                LogUtils.debug("下载中...............");
                fileData = new byte[packetSize + 5];
                byte[] packetSizeByte = ByteUtils.int2BCDByteArray(packetSize);
                byte[] fileContent = FileOperation.readFileByRandomAccess(fileBean, packetNumber, packetSize);
                byte[] currentPacketNo = ByteUtils.short2ByteArrayHigh((short) packetNumber);
                fileData[0] = (byte) 0x02;
                fileData[1] = currentPacketNo[0];
                fileData[2] = currentPacketNo[1];
                fileData[3] = packetSizeByte[0];
                fileData[4] = packetSizeByte[1];
                System.arraycopy(fileContent, 0, fileData, 5, packetSize);
                int fileDataLength = packetSize;
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(fileData));
                progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                process.updateProgress(progress);
                onDownloadFileToPOS(fileData);
                packetNumber += 1;
                downloadState = 2;

            } else if (packetNumber == packetTotal) {
                LogUtils.debug("下载结束...............");
                // The last frame carries only the rest: 2500 bytes with 1024-byte packets leave
                // 2500 - 2 * 1024 = 452, and the frame starts with 0x03.
                int lastPkgLength = fileBean.getFileLength() - (packetNumber - 1) * packetSize;
                LogUtils.debug("最后剩余的长度为：{}", lastPkgLength);
                fileData = new byte[lastPkgLength + 5];
                byte[] lastPkgLengthByte = ByteUtils.int2BCDByteArray(lastPkgLength);
                byte[] fileContent = FileOperation.readFileByRandomAccess(fileBean, packetNumber, lastPkgLength);
                byte[] currentPacketNo = ByteUtils.short2ByteArrayHigh((short) packetNumber);
                fileData[0] = (byte) 0x03;
                fileData[1] = currentPacketNo[0];
                fileData[2] = currentPacketNo[1];
                fileData[3] = lastPkgLengthByte[0];
                fileData[4] = lastPkgLengthByte[1];
                System.arraycopy(fileContent, 0, fileData, 5, lastPkgLength);
                int fileDataLength = lastPkgLength;
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(fileData));
                progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                process.updateProgress(progress);
                onDownloadFileToPOS(fileData);
                downloadState = 3;
            }
        } else if (downloadState == 3) {
            if (var == null) {
                progress.setState(1);
                progress.setProgress(Double.parseDouble(decimalFormat.format(((double) packetNumber) / totalPackages * 100)));
                this.process.updateProgress(progress);
                callback.onReceiveUpdateCore(1);
                return;
            }
            byte[] values = var.getVar();
            LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(values));
            // Byte 0 of 0x03 marks the final result and byte 3 holds its status: 0 sets state 0, 1
            // to 4 set state 1, other values keep the earlier state; the raw status goes to
            // onReceiveUpdateCore.
            if (values[0] == (byte) 0x03) {
                if (values[3] == (byte) 0x00) {
                    progress.setState(0);
                    LogUtils.debug("下载成功");

                } else if (values[3] == (byte) 0x01) {
                    progress.setState(1);
                    LogUtils.debug("参数错误");

                } else if (values[3] == (byte) 0x02) {
                    progress.setState(1);
                    LogUtils.debug("命令失败");

                } else if (values[3] == (byte) 0x03) {
                    progress.setState(1);
                    LogUtils.debug("空间不足");

                } else if (values[3] == (byte) 0x04) {
                    progress.setState(1);
                    LogUtils.debug("非法命令序列");
                }
                this.process.updateProgress(progress);
                callback.onReceiveUpdateCore(values[3]);
            }
        }
    }

    @Override
    public void onRequestInitPrinter() {

    }

    @Override
    public void onRequestSetDefaultDisplay(String TID) {

    }

    @Override
    public void onRequestDownloadFile(int fileType, String filePath) {

    }

    @Override
    public void onRequestSetSpacingOfLine(int spacing) {

    }

    @Override
    public void onRequestSetWriteTextContent(List<PrinterData> attr, String content, int x, int y, boolean isCode, boolean isBold) {

    }

    @Override
    public void onRequestSetWriteBitmapContent(List<PrinterData> attr, Bitmap content, int x) {

    }

    @Override
    public void onRequestPrintWriteContent(byte[] content, int contentType) {

    }

    @Override
    public void onRequestStartPrint(List<PrinterData> attr) {

    }

    @Override
    public void onRequestPrintMovingPaper(int lineNumber, int positionY) {

    }

    @Override
    public void printSetConcentration(int mode) {

    }

    @Override
    public void onRequestPrintState() {

    }

    public void onDownloadFileToPOS(byte[] downFileMsg) {
        // Every frame of the core file download, header included, goes out under the download-file
        // command.
        sendRequest(PackageUtils.CMD_DOWNLOAD_FILE, downFileMsg);
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so these callbacks
     * run there.
     */
    public void onEventMainThread(OtaEvent.OtaResult var) {
        // OTA results map to codes: success 0, unsupported 2, other error 3, missing file 4, not
        // connected 5; any other result code is ignored.
        switch (var.getResultcode()) {
            case RESULT_UPDATING:
                LogUtils.info("RESULT_UPDATING");
                OtaEvent.ProgressInfo info = var.getInfo();
                if (info != null) {
                    // Percent, speed and time are copied into progress and sent to
                    // onReceiveProcess directly, so the success report that updateProgress makes
                    // at 100 does not happen on this path.
                    progress.setProgress(info.getPersent());
                    progress.setSpeed(info.getSpeed());
                    progress.setTime(info.getTime());
                    callback.onReceiveProcess(progress);

                    LogUtils.info("info.getPersent()--->" + info.getPersent() + "\t info.getSpeed()" + info.getSpeed() + "\tinfo.getTime()" + info.getTime());
                }
                break;
            case RESULT_SUCCESS:
                LogUtils.info("RESULT_SUCCESS");
                callback.onReceiveUpdatePosAppAndFirmware(0);
                break;
            case ERR_FILE_NOT_EXIST:
                LogUtils.info("ERR_FILE_NOT_EXIST");
                callback.onReceiveUpdatePosAppAndFirmware(4);
                break;
            case ERR_OTHER:
                LogUtils.info("ERR_OTHER");
                callback.onReceiveUpdatePosAppAndFirmware(3);
                break;
            case ERR_NOT_SUPPORT_OTA:
                LogUtils.info("ERR_NOT_SUPPORT_OTA");
                callback.onReceiveUpdatePosAppAndFirmware(2);
                break;
            case ERR_NOT_CONNECT:
                LogUtils.info("ERR_NOT_CONNECT");
                callback.onReceiveUpdatePosAppAndFirmware(5);
                break;
        }
    }
}
