package oaf.datahub.channel;

/**
 * The link layer (L0) under L1Writer: SPP, BLE or USB. sendData reports its end as L0WriteDone or
 * L0WriteFail on the EventBus.
 */
public interface DataWriter {
    void setData(byte[] data);

    boolean sendData();
}
