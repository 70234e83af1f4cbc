/*
 * Sends record write, read and delete commands on the default EventBus and routes the replies to
 * one stored OnStorageListener, which each call replaces. Deleting a single record is done by
 * writing an empty record. deleteOneRecord therefore sets the deleting flag, which tells the
 * write-reply handler to report a delete result instead. writeRecord clears the flag again.
 */
package com.dorvovan.oaf.api;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.api.storage.DeleteRecordEntity;
import com.dorvovan.oaf.api.storage.DeleteRecordResultEnum;
import com.dorvovan.oaf.api.storage.OnStorageListener;
import com.dorvovan.oaf.api.storage.ResultRecordEntity;
import com.dorvovan.oaf.api.storage.Storage;
import com.dorvovan.oaf.api.storage.WriteRecordEntity;
import com.dorvovan.oaf.api.storage.WriteRecordResultEnum;

import de.greenrobot.event.EventBus;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class StorageImpl implements Storage {

    /**
     * Width of the record-id field. Only the low byte of recordId is placed, at its first
     * position, and the other 15 bytes stay zero; recordId 300 is sent as 0x2C.
     */
    private final int recordIdLength = 16;
    private final int writeTypeCode = 1;
    private final int readTypeCode = 2;
    /**
     * deleteAllRecord sends this value as its whole one-byte payload.
     */
    private final int deleteTypeCode = 1;
    private OnStorageListener storageListener;
    /**
     * Stays true after a delete reply until the next writeRecord, so write replies received in
     * between are reported as delete results.
     */
    private boolean deleting;

    /**
     * 构造函数
     */
    public StorageImpl() {

        storageListener = null;

        deleting = false;

        LogUtils.debug("StorageImpl().");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void sendRequest(byte[] cmd, byte[] requestData) {
        EventBus.getDefault().post(new RequestData(cmd, requestData));
    }

    @Override
    public void writeRecord(int recordId, byte[] bytesData, OnStorageListener listener) {
        this.storageListener = listener;

        deleting = false;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_RECORD_WRITE_RECORD;
        byte[] data = new byte[1 + recordIdLength + 2 + bytesData.length];
        data[0] = (byte) writeTypeCode;
        byte[] idByte = new byte[]{(byte) recordId};
        System.arraycopy(idByte, 0, data, 1, Math.min(recordIdLength, idByte.length));
        byte[] lenBytes = ByteUtils.int2BCDByteArray(bytesData.length);
        data[recordIdLength + 1] = lenBytes[0];
        data[recordIdLength + 2] = lenBytes[1];

        System.arraycopy(bytesData, 0, data, 1 + recordIdLength + 2, bytesData.length);
        sendRequest(operationCode, data);
    }

    @Override
    public void readRecord(int recordId, OnStorageListener readListener) {
        this.storageListener = readListener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_RECORD_GET_RECORD;

        byte[] idByte = new byte[recordIdLength];
        byte[] tempByte = new byte[]{(byte) recordId};
        System.arraycopy(tempByte, 0, idByte, 0, Math.min(recordIdLength, tempByte.length));

        byte[] msg = new byte[1 + idByte.length];
        msg[0] = (byte) 4;
        System.arraycopy(idByte, 0, msg, 1, idByte.length);
        sendRequest(operationCode, msg);
    }

    @Override
    public void deleteAllRecord(OnStorageListener deleteRecordListener) {
        this.storageListener = deleteRecordListener;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_RECORD_DELETE_RECRD;
        byte[] idData = new byte[]{(byte) deleteTypeCode};
        sendRequest(operationCode, idData);
    }

    @Override
    public void deleteOneRecord(int recordId, OnStorageListener deleteRecordListener) {
        this.storageListener = deleteRecordListener;

        deleting = true;

        byte[] operationCode;
        operationCode = PackageUtils.CMD_RECORD_WRITE_RECORD;
        byte[] bytesData = new byte[0];
        byte[] data = new byte[1 + recordIdLength + 2 + bytesData.length];
        data[0] = (byte) writeTypeCode;
        byte[] idByte = new byte[]{(byte) recordId};
        System.arraycopy(idByte, 0, data, 1, Math.min(recordIdLength, idByte.length));
        byte[] lenBytes = ByteUtils.int2BCDByteArray(bytesData.length);
        data[recordIdLength + 1] = lenBytes[0];
        data[recordIdLength + 2] = lenBytes[1];

        System.arraycopy(bytesData, 0, data, 1 + recordIdLength + 2, bytesData.length);
        sendRequest(operationCode, data);
    }

    /**
     * Forwards the record whatever the deleting flag holds.
     */
    public void onEventMainThread(ResultRecordEntity data) {
        LogUtils.debug("onReceive ResultRecord result");
        if (storageListener != null) {
            storageListener.onReadRecordResult(data.getRecord());
        }
    }

    public void onEventMainThread(WriteRecordEntity data) {
        LogUtils.debug("onReceive ResultRecord result");

        // In write mode, states 0–3 map to the write enums and others are dropped. In delete mode,
        // 0 is SUCCESS and every other state is OTHER_ERROR.
        if (!deleting) {
            switch (data.getState()) {
                case 0:
                    if (storageListener != null) {
                        storageListener.onWriteRecordResult(WriteRecordResultEnum.SUCCESS);
                    }
                    break;

                case 1:
                    if (storageListener != null) {
                        storageListener.onWriteRecordResult(WriteRecordResultEnum.SPACE_NOT_ENOUGH);
                    }
                    break;
                case 2:
                    if (storageListener != null) {
                        storageListener.onWriteRecordResult(WriteRecordResultEnum.RECORD_OUTOF_LENGTH);
                    }
                    break;
                case 3:
                    if (storageListener != null) {
                        storageListener.onWriteRecordResult(WriteRecordResultEnum.OTHER_ERROR);
                    }
                    break;
            }
        } else {
            if (data.getState() == 0) {
                if (storageListener != null) {
                    storageListener.onDeleteRecordResult(DeleteRecordResultEnum.SUCCESS);
                }
            } else if (storageListener != null) {
                storageListener.onDeleteRecordResult(DeleteRecordResultEnum.OTHER_ERROR);
            }
        }
    }

    /**
     * Any nonzero state is reported as OTHER_ERROR.
     */
    public void onEventMainThread(DeleteRecordEntity data) {
        LogUtils.debug("onReceive deRecordResult");
        if (data.getState() == 0) {
            if (storageListener != null) {
                storageListener.onDeleteRecordResult(DeleteRecordResultEnum.SUCCESS);
            }
        } else if (storageListener != null) {
            storageListener.onDeleteRecordResult(DeleteRecordResultEnum.OTHER_ERROR);
        }
    }
}
