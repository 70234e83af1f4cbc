package org.scf4a;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the scf4a connection session (not in the tree): what is known of the reader at the
 * end of the link. getInstance() puts the session on the EventBus, where it follows the link:
 * connected from a BTConnected until a Disconnected.
 */
public class ConnSession {
    private static final ConnSession instance = new ConnSession();

    private volatile boolean connected;
    private boolean waitingForReboot;
    private String lastConnectedMAC = "";
    private Event.ConnectMachine connectMachine = Event.ConnectMachine.OTHER;
    private String machineCode = "";
    private int bluetoothType;
    private int pbocType;
    private int firmwareDownType;
    private int firmwareDownSize;
    private String appVersion = "";
    private String firmwareVersion = "";
    private int decimal;

    public static ConnSession getInstance() {
        if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }
        return instance;
    }

    public void uninit() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        connected = false;
    }

    public void onEvent(Event.BTConnected event) {
        connected = true;
        lastConnectedMAC = event.getDevAddr();
    }

    public void onEvent(Event.Disconnected event) {
        connected = false;
    }

    public boolean isConnected() { return connected; }

    public void setIsConnected(boolean connected) { this.connected = connected; }

    public boolean isWaitingForReboot() { return waitingForReboot; }

    public void setWaitingForReboot(boolean waitingForReboot) { this.waitingForReboot = waitingForReboot; }

    public String getLastConnectedMAC() { return lastConnectedMAC; }

    public Event.ConnectMachine getConnectMachine() { return connectMachine; }

    public void setConnectMachine(Event.ConnectMachine connectMachine) { this.connectMachine = connectMachine; }

    public String getMachineCode() { return machineCode; }

    public void setMachineCode(String machineCode) { this.machineCode = machineCode; }

    public void setBluetoothType(int bluetoothType) { this.bluetoothType = bluetoothType; }

    public int getPbocType() { return pbocType; }

    public void setPbocType(int pbocType) { this.pbocType = pbocType; }

    public int getFirmwareDownType() { return firmwareDownType; }

    public void setFirmwareDownType(int firmwareDownType) { this.firmwareDownType = firmwareDownType; }

    public int getFirmwareDownSize() { return firmwareDownSize; }

    public void setFirmwareDownSize(int firmwareDownSize) { this.firmwareDownSize = firmwareDownSize; }

    public String getAppVersion() { return appVersion; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public String getFirmwareVersion() { return firmwareVersion; }

    public void setFirmwareVersion(String firmwareVersion) { this.firmwareVersion = firmwareVersion; }

    /** The SDK sends card numbers in clear; no setting turns their encryption on. */
    public boolean isEncryCardNumber() { return false; }

    public String getCardNumber() { return ""; }

    /** No setting asks for the upgrade of application and core as separate files. */
    public boolean isUpgradeSeparately() { return false; }

    public void setDecimal(int decimal) { this.decimal = decimal; }
}
