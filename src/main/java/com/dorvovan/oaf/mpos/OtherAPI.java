/*
 * Streams a local file to the connected device as a chunked download. Each packet is posted on the
 * default EventBus under the download-file command, and the transfer advances on each ResultVarL0
 * event it receives. onDownloadFile puts the file's name and size into a FileBean and sends a
 * 30-byte header. onEvent then runs a three-state machine held in transferState: state 1 checks
 * the device's first reply and sends either the whole file or its first 1024-byte chunk, state 2
 * sends the remaining chunks ending with the shorter last one, and state 3 reads the final status
 * and reports it to the callback. A separate FileDownloadHandler is registered on the bus as well
 * and receives the same callback.
 */
package com.dorvovan.oaf.mpos;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.FileBean;
import com.dorvovan.common.FileOperation;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv2.CallBackOtherInterface;
import com.dorvovan.oaf.apiv2.RequestOtherInterface;
import com.dorvovan.oaf.device.ResultVarL0;
import com.dorvovan.oaf.other.GetRecord;
import com.dorvovan.oaf.other.WriteRecord;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import oaf.datahub.protocol.PackageUtils;
import oaf.datahub.protocol.RequestData;

public class OtherAPI implements RequestOtherInterface {
    private CallBackOtherInterface callback;


    /**
     * Receives the callback in setCallback and is registered on the bus separately from this
     * instance.
     */
    private FileDownloadHandler eventHandler = new FileDownloadHandler();
    /**
     * chunkIndex is reset by onDownloadFile for each download.
     */
    private int chunkCount = 1;
    /**
     * Code reported to the callback when the file size cannot be read or the name is too long.
     */
    private int failureCode = -1;
    /**
     * Bytes per Continue packet. The chunk-count formula and the single-packet limit in onEvent
     * use a literal 1024 that must match this value.
     */
    private int chunkSize = 1024;
    /**
     * 1-based index of the next chunk to send.
     */
    private int chunkIndex = 1;

    /**
     * Guarded by its own lock. It tracks which instances this class has registered on the bus, so
     * setCallback neither registers an instance twice nor unregisters one that is not registered.
     */
    private static final Set<OtherAPI> registeredInstances = new HashSet<OtherAPI>();

    public OtherAPI() {
        // Register this class to EventBus
        EventBus.getDefault().register(this);
        synchronized (registeredInstances) {
            registeredInstances.add(this);
        }
    }

    /**
     * Unregisters every instance of this class that is still registered as a subscriber.
     */
    public static void unRegister() {
        // Remove this class from EventBus
        synchronized (registeredInstances) {
            // Every instance is unregistered before the set is cleared, so a later setCallback
            // with a callback registers it again.
            for (OtherAPI api : registeredInstances) {
                EventBus.getDefault().unregister(api);
            }
            registeredInstances.clear();
        }
    }

    private void sendCommand(byte[] head, byte[] param) {
        EventBus.getDefault().post(new RequestData(head, param));
    }

    /**
     * A non-null callback is handed to this instance and its event handler, and each is
     * registered on the bus if it is not yet.
     */
    public void setCallback(CallBackOtherInterface callback) {
        if (callback == null) {
            synchronized (registeredInstances) {
                // Only an instance still in the set is unregistered. The stored callback and the
                // handler's registration are left as they are.
                if (registeredInstances.remove(this)) {
                    EventBus.getDefault().unregister(this);
                }
            }
        } else {
            this.callback = callback;
            eventHandler.setCallBackOtherInterface(callback);
            // Register the event handler with EventBus
            if (!EventBus.getDefault().isRegistered(eventHandler)) {
                EventBus.getDefault().register(eventHandler);
            }
            synchronized (registeredInstances) {
                // add returns false when the instance is already registered, so register is then
                // skipped.
                if (registeredInstances.add(this)) {
                    EventBus.getDefault().register(this);
                }
            }
        }
    }


    @Override
    public void requestDeleteRecord(int timeout) {


    }

    @Override
    public void requestGetRecord(int index, GetRecord getRecord)  {


    }

    @Override
    public void requestGetRecordCount()  {


    }

    @Override
    public void requestWriteRecord(WriteRecord writeRecord)  {

    }

    @Override
    public void requestDownloadFile(int size, String name)  {
        onDownloadFile(size, name);
    }
    
    
    /**
     * State of the current download, replaced by each onDownloadFile call.
     */
    private File file;
    private FileBean fileBean;
    
    /**
     * 1 waits for the reply to the header, 2 sends chunks, and 3 waits for the final status.
     */
    private int transferState = 1;
    
    /** download file */
    public void onDownloadFile(int size, String name) {
        // Resetting the state and index first lets a new download start even if the previous one
        // stopped partway.
        transferState = 1;
        chunkIndex = 1;
        file = new File(name);
        fileBean = new FileBean();
        // Any failure while reading the size reports failureCode and sends nothing.
        try {
            fileBean.setFilePath(name);
            fileBean.setFileName(file.getName());
            fileBean.setFileLength(FileOperation.getFileSizes(file));
            LogUtils.debug("文件大小: {}", FileOperation.getFileSizes(file));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onReceiveDownloadFile(failureCode);
            return;
        }

        // Header layout: byte 0 is 0x01, bytes 1 to 4 are fixed values, bytes 5 to 24 hold the
        // ASCII file name zero-padded to 20, bytes 25 to 28 hold the four length bytes, and byte
        // 29 holds the low byte of size.
        byte[] sendBuf = new byte[30];
        byte[] filename = new byte[20];
        byte[] fileNameBuf = ByteUtils.string2ASCIIByteArray(fileBean.getFileName());
        byte[] fileLenBuf = ByteUtils.int2ByteArray(fileBean.getFileLength());
        // A name longer than 20 ASCII bytes cannot fit the name field, so it is rejected with
        // failureCode.
        if (fileNameBuf.length > 20) {
            LogUtils.debug("下载的文件名称过长");
            callback.onReceiveDownloadFile(failureCode);
            return;
        }
        System.arraycopy(fileNameBuf, 0, filename, 0, fileNameBuf.length);
        
        sendBuf[0] = 0x01;
        sendBuf[1] = 0x00;
        sendBuf[2] = 0x00;
        sendBuf[3] = 0x00;
        sendBuf[4] = 0x25;
        int j = 5;

        for (int i = 0; i < 20; i++) {
            sendBuf[j++] = filename[i];
        }

        for (int i = 0; i < 4; i++) {
            sendBuf[j++] = fileLenBuf[i];
        }
        sendBuf[j] = (byte) size;

        LogUtils.debug("downfile : {}", ByteUtils.byteArray2HexStringWithSpace(sendBuf));

        onDownloadFileToPOS(sendBuf);
        
    }

    /**
     * The bus calls this for each ResultVarL0 reply, and the transfer only advances when a reply
     * arrives. For a 2500-byte file: state 1 sends chunk 1 and moves to state 2. The next reply
     * sends chunk 2. The reply after that sends the End packet with chunk 3 of 452 bytes and moves
     * to state 3. The last reply carries the status.
     */
    public void onEvent(final ResultVarL0 event) {

        if (transferState == 1) {
            //first send
            if (event == null) {
                callback.onReceiveDownloadFile(1);
                return;
            }
            LogUtils.debug("下载开始...............");
            
            byte[] result = event.getVar();
            LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(result));

            // The transfer proceeds only on a 24-byte reply whose bytes 0 and 2 are 0x01. Any
            // other reply leaves the state at 1 and sends nothing.
            if (result.length == 24) {
                // A file of up to 1024 bytes is sent whole in one End packet with index bytes 0x00
                // 0x01, and the state goes straight to 3.
                if (fileBean.getFileLength() <= 1024) {
                    if (result[0] == 0x01 && result[2] == 0x01) {
                        byte[] sendBuf = new byte[5 + fileBean.getFileLength()];
                        byte[] len = ByteUtils.int2BCDByteArray(fileBean.getFileLength());
                        byte[] bWriteFile = FileOperation.readFileByByte(fileBean);
                        sendBuf[0] = 0x03;//End
                        sendBuf[1] = 0x00;
                        sendBuf[2] = 0x01;
                        sendBuf[3] = len[0];
                        sendBuf[4] = len[1];
                        System.arraycopy(bWriteFile, 0, sendBuf, 5, fileBean.getFileLength());
                        int datalen = fileBean.getFileLength();
                        LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(sendBuf));
                        onDownloadFileToPOS(sendBuf);
                        transferState = 3;
                        LogUtils.debug("下载结束");
                    }
                } else {
                    byte[] sendBuf;
                    // For a file of 2500 bytes, chunkCount = (2500 + 1023) / 1024 = 3: two
                    // 1024-byte chunks and a last chunk of 452 bytes. An exact multiple such as
                    // 2048 gives 2, and the last chunk then has 1024 bytes.
                    chunkCount = (fileBean.getFileLength() + 1023) / 1024;
                    if (result[0] == 0x01 && result[2] == 0x01) {
                        LogUtils.debug("下载中...............");
                        // First Continue packet: type 0x02, two index bytes, two BCD length bytes,
                        // then chunkSize bytes of chunk chunkIndex.
                        sendBuf = new byte[5 + chunkSize];

                        byte[] len = ByteUtils.int2BCDByteArray(chunkSize);
                        byte[] bWriteFile = FileOperation.readFileByRandomAccess(fileBean, chunkIndex, chunkSize);
                        byte[] indexBuf = ByteUtils.short2ByteArrayHigh((short) chunkIndex);
                        sendBuf[0] = 0x02;//Continue
                        sendBuf[1] = indexBuf[0];
                        sendBuf[2] = indexBuf[1];
                        sendBuf[3] = len[0];
                        sendBuf[4] = len[1];
                        System.arraycopy(bWriteFile, 0, sendBuf, 5, chunkSize);
                        int datalen = chunkSize;
                        LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(sendBuf));
                        onDownloadFileToPOS(sendBuf);
                        chunkIndex++;
                        //send over
                        transferState = 2;
                    }
                }
            }
        } else if (transferState == 2) {

            // In state 2 the reply's content is not examined; each event sends one more packet.
            // chunkIndex < chunkCount means at least one full chunk still comes before the last
            // one.
            if (chunkIndex < chunkCount) {
                LogUtils.debug("下载中...............");
                byte[] sendBuf = new byte[5 + chunkSize];

                byte[] len = ByteUtils.int2BCDByteArray(chunkSize);
                byte[] bWriteFile = FileOperation.readFileByRandomAccess(fileBean, chunkIndex, chunkSize, chunkSize);
                byte[] indexBuf = ByteUtils.short2ByteArrayHigh((short) (chunkIndex));
                sendBuf[0] = 0x02;//Continue
                sendBuf[1] = indexBuf[0];
                sendBuf[2] = indexBuf[1];
                sendBuf[3] = len[0];
                sendBuf[4] = len[1];
                System.arraycopy(bWriteFile, 0, sendBuf, 5, chunkSize);
                int datalen = chunkSize;
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(sendBuf));
                onDownloadFileToPOS(sendBuf);
                chunkIndex++;
                transferState = 2;
            } else if (chunkIndex == chunkCount) {
                LogUtils.debug("下载结束...............");
                // remaining length of the last chunk
                int remainingLen = fileBean.getFileLength() - (chunkIndex - 1) * chunkSize;
                LogUtils.debug("最后剩余的长度为：{}", remainingLen);

                byte[] sendBuf = new byte[5 + remainingLen];
                byte[] len = ByteUtils.int2BCDByteArray(remainingLen);
                byte[] bWriteFile = FileOperation.readFileByRandomAccess(fileBean, chunkIndex, remainingLen);
                byte[] indexBuf = ByteUtils.short2ByteArrayHigh((short) (chunkIndex));
                sendBuf[0] = 0x03;//End
                sendBuf[1] = indexBuf[0];
                sendBuf[2] = indexBuf[1];
                sendBuf[3] = len[0];
                sendBuf[4] = len[1];
                System.arraycopy(bWriteFile, 0, sendBuf, 5, remainingLen);
                LogUtils.debug("downfile {}", ByteUtils.byteArray2HexStringWithSpace(sendBuf));
                onDownloadFileToPOS(sendBuf);

                transferState = 3;
            }
        } else if (transferState == 3) {
            // A null event here also reports 1.
            if (event== null) {
                callback.onReceiveDownloadFile(1);
                return;
            }
            
            byte[] result = event.getVar();
            LogUtils.debug("download file result {} ", ByteUtils.byteArray2HexStringWithSpace(result));
            // A byte 0 of 0x03 marks the final status reply, and byte 3 goes to the callback
            // unchanged: 0 on success, 1 to 4 for the error cases logged below. Replies with any
            // other byte 0 are ignored.
            if (result[0] == 0x03) {
                if (result[3] == 0x00) {
                    LogUtils.debug("下载成功");
                } else if (result[3] == 0x01) {
                    LogUtils.debug("参数错误");
                } else if (result[3] == 0x02) {
                    LogUtils.debug("命令失败");
                } else if (result[3] == 0x03) {
                    LogUtils.debug("空间不足");
                } else if (result[3] == 0x04) {
                    LogUtils.debug("非法命令序列");
                }
                
                callback.onReceiveDownloadFile(result[3]);
            }
        }
    }

    /** send download file to pos */
    public void onDownloadFileToPOS(byte[] DataBuf) {
        byte[] head = PackageUtils.CMD_DOWNLOAD_FILE;
        sendCommand(head, DataBuf);
    }

}
