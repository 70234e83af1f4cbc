/*
 * Bridges an app to a card terminal over BLE, Bluetooth SPP or USB by posting connection events on
 * the default EventBus and turning the bus events it receives back into listener callbacks. open()
 * must run first: it stores the transport type in a static field that startConnect, disConnect and
 * close all branch on, and it initialises the matching transport. A connect finishes in the
 * BTConnected handler, which asks the terminal for its info. terminalInfoListener then records the
 * machine type and versions in ConnSession, and either reports that an update is needed or sets
 * the terminal clock and reports the connection. Device component objects are created on first use
 * and held in static fields, so every instance shares them.
 */
package com.dorvovan.oaf.api;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dorvovan.common.LogUtils;
import com.dorvovan.libble.BleConnectMain;
import com.dorvovan.libbluetooth.SppConnectMain;
import com.dorvovan.libusb.UsbConnectMain;
import com.dorvovan.oaf.api.cardReader.CardReader;
import com.dorvovan.oaf.api.communication.Communication;
import com.dorvovan.oaf.api.communication.OnDeviceConnectListener;
import com.dorvovan.oaf.api.communication.OnDeviceScannerListener;
import com.dorvovan.oaf.api.communication.ScanFailEnum;
import com.dorvovan.oaf.api.display.Display;
import com.dorvovan.oaf.api.emv.EmvHandler;
import com.dorvovan.oaf.api.iccard.ICCardHandler;
import com.dorvovan.oaf.api.pinpad.PinPad;
import com.dorvovan.oaf.api.printer.Printer;
import com.dorvovan.oaf.api.storage.Storage;
import com.dorvovan.oaf.api.terminal.DateTimeEntity;
import com.dorvovan.oaf.api.terminal.OnGetTerminalInfoListener;
import com.dorvovan.oaf.api.terminal.Terminal;
import com.dorvovan.oaf.api.terminal.TerminalInfoEntity;
import com.dorvovan.oaf.database.DataPersistence;
import com.dorvovan.oaf.mpos.InnerEvent;
import com.dorvovan.oaf.mpos.jni.MPOSJni;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oaf.datahub.DatahubInit;

import org.scf4a.ConnSession;
import org.scf4a.Event;

public class CommunicationImpl implements Communication
{
    private OnDeviceConnectListener connectListener;
    private OnDeviceScannerListener scannerListener;
    /**
     * Static, so any instance sees the type set by the most recent open(). Until open() runs it is
     * null, and startConnect then takes the non-USB branch with a null type.
     */
    private static Event.ConnectType connectType;

    /**
     * Built on first use by the getters below and shared by all instances; close() does not reset
     * them, so they survive a reopen.
     */
    private static Display display = null;
    private static Terminal terminal = null;
    private static CardReader cardReader = null;
    private static ICCardHandler icCardHandler = null;
    private static EmvHandler emvHandler = null;
    private static PinPad pinPad = null;
    private static Printer printer = null;
    private static Storage storage = null;

    private Context context = null;

    /**
     * Registers with the default EventBus so the onEventMainThread handlers below receive events;
     * the isRegistered guard skips registration when this instance is already registered.
     */
    public CommunicationImpl()
    {
        LogUtils.debug("CommunicationImpl().");

        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    public void open(Event.ConnectType type, Context context)
    {
        LogUtils.debug("openSDK()--connectType:{}", type);

        CommunicationImpl.connectType = type;
        this.context = context;

        // The returned session is discarded; the call only makes sure the singleton exists before
        // the transport is initialised.
        ConnSession.getInstance();
        DatahubInit.getInstance().setIs_api_library(true);

        // Any other connect type initialises no transport.
        if (type == Event.ConnectType.BLE)
        {
            BleConnectMain.getInstance().init(context);
        } else if (type == Event.ConnectType.SPP)
        {
            SppConnectMain.getInstance().init(context);
        } else if (type == Event.ConnectType.USB)
        {
            UsbConnectMain.getInstance().init(context);
        }
    }

    public void startScanner(OnDeviceScannerListener listener)
    {
        LogUtils.debug("startScanner()");

        // The listener is kept for the BackScanResult and ScanFailed handlers; results arrive
        // later through the bus, not from this call.
        scannerListener = listener;
        EventBus.getDefault().post(new Event.StartScanner());
    }

    public void stopScanner()
    {
        LogUtils.debug("stopScanner()");
        EventBus.getDefault().post(new Event.StopScanner());
    }

    public void startConnect(String macAddr, OnDeviceConnectListener listener)
    {
        // While a reboot is pending, a RebootWaitEvent is posted before the connect request.
        if (ConnSession.getInstance().isWaitingForReboot())
        {
            EventBus.getDefault().post(new InnerEvent.RebootWaitEvent());
        }

        LogUtils.debug("startConnect()-- macAddr:{}", macAddr);

        connectListener = listener;

        // USB ignores macAddr; every other type passes the address and the stored connectType,
        // with two true flags, in Event.Connect.
        if (connectType == Event.ConnectType.USB)
        {
            EventBus.getDefault().post(new Event.UsbConnect());
        } else
        {
            EventBus.getDefault().post(new Event.Connect(macAddr, connectType, true, true));
        }
    }

    public void disConnect(OnDeviceConnectListener listener)
    {
        // Replacing the listener here means the later Disconnected event goes to this one; a null
        // listener silences it.
        connectListener = listener;

        LogUtils.debug("startDisConnect()");

        disconnect();

        // Unlike startConnect, this posts the reboot-wait event after the disconnect request.
        if (ConnSession.getInstance().isWaitingForReboot())
        {
            EventBus.getDefault().post(new InnerEvent.RebootWaitEvent());
        }
    }

    /**
     * Used by disConnect and by the terminal-info error path. USB gets its own event, and every
     * other type gets a DisConnect that carries the type.
     */
    private void disconnect()
    {
        if (connectType == Event.ConnectType.USB)
        {
            EventBus.getDefault().post(new Event.UsbDisConnect());
        } else
        {
            EventBus.getDefault().post(new Event.DisConnect(connectType));
        }
    }

    public boolean getConnectionStatus()
    {
        LogUtils.debug("getConnectionStatus()");

        // Reads the flag kept by ConnSession; the Disconnected handler clears it while a reboot is
        // pending.
        return ConnSession.getInstance().isConnected();
    }

    /**
     * Teardown order: request a disconnect, release the datahub and the session, release the
     * transport matching connectType, then leave the bus so no further events reach this instance.
     * DisConnect is posted here for USB as well.
     */
    public void close()
    {
        LogUtils.debug("closeSDK()");

        EventBus.getDefault().post(new Event.DisConnect(connectType));
        DatahubInit.getInstance().uninit();
        ConnSession.getInstance().uninit();

        if (connectType == Event.ConnectType.BLE)
        {
            BleConnectMain.getInstance().uninit();
        } else if (connectType == Event.ConnectType.SPP)
        {
            SppConnectMain.getInstance().unRegister();
        } else if (connectType == Event.ConnectType.USB)
        {
            UsbConnectMain.getInstance().unRegister();
        }

        unregisterFromBus();
    }

    private void unregisterFromBus()
    {
        // This deregisters only when the instance is registered, matching the constructor's guard.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    @SuppressLint("MissingPermission")
    public void onEventMainThread(Event.BackScanResult result)
    {
        // getDevice() may be null here; it is checked below.
        LogUtils.debug("onReceive BackScanResult. deviceName,deviceAddr:{},{}",
                result.getDevice() == null ? null : result.getDevice().getName(),
                result.getDevice() == null ? null : result.getDevice().getAddress());
        LogUtils.debug("listener:{}", scannerListener);

        // A missing device and a missing listener share this branch. A null device is therefore
        // reported as INTERNAL_ERROR, and with no listener set the result is dropped.
        if ((result.getDevice() == null) || (scannerListener == null))
        {
            if (scannerListener != null)
            {
                scannerListener.onScanFailed(ScanFailEnum.INTERNAL_ERROR);
            }
        } else
        {
            scannerListener.onScannerResult(result.getDevice());
        }
    }

    public void onEventMainThread(Event.ScanFailed result)
    {
        LogUtils.debug("onReceive ScanFailed.");
        // Maps each Android ScanCallback error code onto the ScanFailEnum value of the same
        // meaning; any other code is ignored without a callback.
        switch (result.getErrorCode())
        {
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                if (scannerListener != null)
                {
                    scannerListener.onScanFailed(ScanFailEnum.INTERNAL_ERROR);
                }
                break;
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                if (scannerListener != null)
                {
                    scannerListener.onScanFailed(ScanFailEnum.ALREADY_STARTED);
                }
                break;
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                if (scannerListener != null)
                {
                    scannerListener.onScanFailed(ScanFailEnum.FEATURE_UNSUPPORTED);
                }
                break;
            case ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                if (scannerListener != null)
                {
                    scannerListener.onScanFailed(ScanFailEnum.OUT_OF_HARDWARE_RESOURCES);
                }
                break;
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                if (scannerListener != null)
                {
                    scannerListener.onScanFailed(ScanFailEnum.APPLICATION_REGISTRATION_FAILED);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread, and the 50 ms sleep blocks it before the info query. The terminal
     * is created here if no getter has built it yet, and its answer arrives in
     * terminalInfoListener.
     */
    public void onEventMainThread(Event.BTConnected result)
    {
        LogUtils.debug("onReceive service connect and discovered");
        SystemClock.sleep(50);

        if (terminal == null)
        {
            terminal = new TerminalImpl();
        }

        terminal.getTerminalInfo(terminalInfoListener);
    }

    /**
     * An instance field, so the callbacks read connectListener and terminal as they are when the
     * reply arrives. Only onGetTerminalInfo does work; the other two callbacks are empty.
     */
    OnGetTerminalInfoListener terminalInfoListener = new OnGetTerminalInfoListener()
    {
        public void onGetTerminalInfo(TerminalInfoEntity entity)
        {
            LogUtils.debug("communication--onReceiveTerminalInfo().");

            // A null entity ends the connect flow silently: neither onDeviceConnected nor
            // onNeedUpdate is called.
            if (null == entity)
            {
                return;
            }

            try
            {
                String firmwareVer = entity.getFirmwareVersion();
                LogUtils.debug("firmwareVersion:{}", firmwareVer);

                if (TextUtils.isEmpty(firmwareVer) == false)
                {
                    Event.ConnectMachine machine = Event.ConnectMachine.OTHER;
                    firmwareVer = firmwareVer.toLowerCase();

                    // The checks run in order and the first match wins; a version containing none
                    // of these markers stays OTHER. For example, "V61x" lowercases to "v61x" and
                    // selects K100S.
                    if (firmwareVer.contains("v9a") || firmwareVer.contains("v9b") ||
                            firmwareVer.contains("v9c") || firmwareVer.contains("v98") ||
                            firmwareVer.contains("v9f") || firmwareVer.contains("a0") ||
                            firmwareVer.contains("a7"))
                    {
                        machine = Event.ConnectMachine.K200;
                    } else if (firmwareVer.contains("v60"))
                    {
                        machine = Event.ConnectMachine.K100;
                        // Both K100 variants also call the MPOSJni singleton getter.
                        MPOSJni.getInstance();
                    } else if (firmwareVer.contains("v61"))
                    {
                        machine = Event.ConnectMachine.K100S;
                        MPOSJni.getInstance();
                    } else if (firmwareVer.contains("v32"))
                    {
                        machine = Event.ConnectMachine.N1C;
                    }

                    ConnSession.getInstance().setConnectMachine(machine);
                    // Takes characters 1 and 2 of the lowercased version, so "v61abc" gives "61";
                    // the version must have at least three characters.
                    ConnSession.getInstance().setMachineCode(firmwareVer.substring(1, 3));
                    ConnSession.getInstance().setBluetoothType(entity.getBluetoothType());
                    ConnSession.getInstance().setPbocType(entity.getPbocType());
                    ConnSession.getInstance().setFirmwareDownType(entity.getFirmwareDownType());
                    ConnSession.getInstance().setFirmwareDownSize(entity.getFirmwareDownSize());
                    DataPersistence.getInstance().setDeviceSn(entity.getSn());
                }

                // Stored even when the firmware version is empty, so the update check below always
                // reads the values from this reply.
                ConnSession.getInstance().setAppVersion(entity.getAppVersion());
                ConnSession.getInstance().setFirmwareVersion(entity.getFirmwareVersion());
                LogUtils.debug("appVer {},firmwareVer {}",
                        ConnSession.getInstance().getAppVersion(),
                        ConnSession.getInstance().getFirmwareVersion());

                // an empty app version or one of 17 'F's means no application is installed
                String fillerF = "";

                for (int i = 0; i < 17; i++)
                {
                    fillerF += "F";
                }

                // Update mode needs both conditions: no usable app version and
                // isUpgradeSeparately(). Otherwise the device is reported as connected even
                // without an app.
                if ((TextUtils.isEmpty(ConnSession.getInstance().getAppVersion()) ||
                        ConnSession.getInstance().getAppVersion().toUpperCase().contains(fillerF))
                        && ConnSession.getInstance().isUpgradeSeparately() == true)
                {
                    LogUtils.debug("无应用，进入升级状态");

                    // With a reboot pending, the download is continued through
                    // DownloadContinueEvent instead of calling onNeedUpdate.
                    if (ConnSession.getInstance().isWaitingForReboot())
                    {
                        LogUtils.debug("升级等待重启中");
                        EventBus.getDefault().post(new InnerEvent.DownloadContinueEvent());
                    } else if (connectListener != null)
                    {
                        connectListener.onNeedUpdate();
                    }

                } else
                {
                    if (terminal != null)
                    {
                        SystemClock.sleep(50);
                        // Locale.US keeps the digits ASCII. Splitting on "-" yields the
                        // eight-character date part and the six-character time part for
                        // DateTimeEntity.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                        String curTime = timeFormat.format(new Date());
                        String[] times = curTime.split("-");
                        DateTimeEntity dateTimeEntity = new DateTimeEntity(times[0], times[1]);
                        terminal.setTerminalTime(dateTimeEntity);
                    }

                    if (connectListener != null)
                    {
                        connectListener.onDeviceConnected();
                    }
                }

            } catch (NullPointerException npe)
            {
                // A NullPointerException from any step above aborts the flow. The link is dropped
                // only when a connect listener exists, and no callback reports the failure.
                LogUtils.error(npe.getMessage());

                if (null != connectListener)
                {
                    disconnect();
                }
            }
        }

        public void onGetTerminalTime(DateTimeEntity entity)
        {
        }

        public void onReceiveBatteryState(boolean isUpdating)
        {
        }
    };

    public void onEventMainThread(Event.Disconnected result)
    {
        LogUtils.debug("onReceive service disconnect!");

        // While waiting for a reboot, only the connection flag is cleared and the app is not told
        // about the drop.
        if (ConnSession.getInstance().isWaitingForReboot())
        {
            LogUtils.debug("Cancel Delivery BTDisConnected event");
            ConnSession.getInstance().setIsConnected(false);
        } else
        {
            if (null != connectListener)
            {
                connectListener.onDeviceDisConnected();
            }
        }
    }

    /**
     * Each getter builds its implementation into a shared static field on the first call and
     * returns that same object afterwards.
     */
    public Display getDisplay()
    {
        if (display == null)
        {
            display = new DisplayImpl();
        }

        return display;
    }

    public CardReader getCardReader()
    {
        if (cardReader == null)
        {
            cardReader = new CardReaderImpl();
        }

        return cardReader;
    }

    public ICCardHandler getICCard()
    {
        if (icCardHandler == null)
        {
            icCardHandler = new ICCardImpl();
        }

        return icCardHandler;
    }

    public PinPad getPinPad()
    {
        if (pinPad == null)
        {
            pinPad = new PinPadImpl();
        }

        return pinPad;
    }

    public EmvHandler getEmvHandler()
    {
        if (emvHandler == null)
        {
            emvHandler = new EmvHandlerImpl();
        }

        return emvHandler;
    }

    public Terminal getTerminal()
    {
        if (terminal == null)
        {
            terminal = new TerminalImpl();
        }

        return terminal;
    }

    public Printer getPrinter()
    {
        if (printer == null)
        {
            printer = new PrinterImpl();
        }

        return printer;
    }

    public Storage getStorage()
    {
        if (storage == null)
        {
            storage = new StorageImpl();
        }

        return storage;
    }
}
